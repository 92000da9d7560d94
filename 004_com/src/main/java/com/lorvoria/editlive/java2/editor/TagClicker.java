/*
 * Routes mouse events on an HTMLPane to the view under the pointer when that view is a
 * ViewMouseListener, looking it up afresh for each event. Moves and drags also track the last such
 * view in _overView. When the pointer leaves that view, it gets a synthetic MOUSE_EXITED event,
 * and the new view is told it was entered. During a drag, the current view receives mouseEntered
 * with a MOUSE_DRAGGED id on every event.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.ViewMouseListener;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.text.View;

public class TagClicker implements MouseListener, MouseMotionListener {

    /**
     * Listener view found on the last move or drag; null when the pointer was not over one.
     */
    private ViewMouseListener _overView;
    private final HTMLPane _htmlPane;

    public TagClicker(HTMLPane htmlPane) {
        _htmlPane = htmlPane;
    }

    protected ViewMouseListener getView(MouseEvent e) {
        View root = _htmlPane.getViewAtPoint(e.getPoint());
        if (root != null && root instanceof ViewMouseListener) {
            return (ViewMouseListener) root;
        }
        return null;
    }

    public void mousePressed(MouseEvent e) {
        ViewMouseListener view = getView(e);
        if (view != null) {
            view.mousePressed(e);
        }
    }

    public void mouseClicked(MouseEvent e) {
        ViewMouseListener view = getView(e);
        if (view != null) {
            view.mouseClicked(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
        ViewMouseListener view = getView(e);
        if (view != null) {
            view.mouseEntered(e);
        }
    }

    public void mouseExited(MouseEvent e) {
        ViewMouseListener view = getView(e);
        if (view != null) {
            // Forgets the hovered view so the next move enters it again; this only happens when a
            // listener view lies under the exit point.
            _overView = null;
            view.mouseExited(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        ViewMouseListener view = getView(e);
        if (view != null) {
            view.mouseReleased(e);
        }
    }

    public void mouseDragged(MouseEvent e) {
        ViewMouseListener over = getView(e);
        // The old view is sent its exit before _overView changes, so it hears of the departure
        // first.
        if (_overView != null && over != _overView) {
            _overView.mouseExited(
                    new MouseEvent((Component) e.getSource(),
                            MouseEvent.MOUSE_EXITED, e.getWhen(),
                            e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
                            e.isPopupTrigger()));
        }
        _overView = over;
        if (_overView != null) {
            // Unlike in mouseMoved, the enter call is repeated on every drag event, even over the
            // same view.
            _overView.mouseEntered(
                    new MouseEvent((Component) e.getSource(),
                            MouseEvent.MOUSE_DRAGGED, e.getWhen(),
                            e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
                            e.isPopupTrigger()));
        }
    }

    public void mouseMoved(MouseEvent e) {
        ViewMouseListener view = getView(e);
        // Only a change of view produces exit and enter calls; moves within one view send nothing.
        if (view != _overView) {
            if (_overView != null) {
                _overView.mouseExited(
                        new MouseEvent((Component) e.getSource(),
                                MouseEvent.MOUSE_EXITED, e.getWhen(),
                                e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
                                e.isPopupTrigger()));
            }
            _overView = view;
            if (view != null) {
                view.mouseEntered(
                        new MouseEvent((Component) e.getSource(),
                                MouseEvent.MOUSE_ENTERED, e.getWhen(),
                                e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
                                e.isPopupTrigger()));
            }
        }
    }
}

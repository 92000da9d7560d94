/*
 * Routes the pane's mouse events to the view under the pointer, found by asking the
 * LorvoriaTextPane for the view at the event's point, but only when that view implements
 * MouseEventListener. Press, click, enter and release go to that view, if there is one. lastView
 * remembers the view last reached by moving or dragging. mouseMoved compares against it to send
 * exit and enter events when the pointer crosses views, and mouseExited falls back to it.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.MouseEventListener;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.text.View;

/**
 * A mouse listener that forwards mouse events to the views listening for them.
 */
public class ViewMouseForwarder implements MouseListener, MouseMotionListener{
    /**
     * Shared by the move, drag and exit handlers; null when the pointer is over no listening view.
     */
    private MouseEventListener lastView;
    private LorvoriaTextPane viewLocator;

    /**
     * Constructor.
     * @param textPane Text pane for location of pointer.
     */
    public ViewMouseForwarder(LorvoriaTextPane textPane) {
    	viewLocator = textPane;
    }

    protected MouseEventListener viewAt(MouseEvent e){
        View view = viewLocator.viewAt(e.getPoint());

        // Views that don't implement MouseEventListener count as no view, so events over them are
        // dropped.
        if (view!= null && view instanceof MouseEventListener) {
            return (MouseEventListener)view;
        }
        return null;
    }


    public void mousePressed(MouseEvent e) {
        MouseEventListener view = viewAt(e);
        if (view != null) {
            view.mousePressed(e);
        }
    }

    public void mouseClicked(MouseEvent e) {
        MouseEventListener view = viewAt(e);
        if (view != null) {
            view.mouseClicked(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
        MouseEventListener view = viewAt(e);
        if (view != null) {
            view.mouseEntered(e);
        }

    }

    public void mouseExited(MouseEvent e) {
        MouseEventListener view = viewAt(e);
        // There may be no view at the point where the pointer leaves the pane, so the tracked view
        // gets the exit instead.
        if (view == null) {
            view = lastView;
        }
        // Reset the last view to null.
        lastView = null;
        if (view != null) {
            view.mouseExited(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        MouseEventListener view = viewAt(e);
        if (view != null) {
            view.mouseReleased(e);
        }
    }

    public void mouseDragged(MouseEvent e) {
        // Only records the view and sends no events; after a drag from view A into B, a later move
        // inside B sends nothing.
        lastView = viewAt(e);
    }


    public void mouseMoved(MouseEvent e) {
        MouseEventListener view = viewAt(e);
        if (view != lastView) {
            if (lastView != null) {
                // The exit and enter copies keep the original time, modifiers, position and click
                // count, and change only the event id.
                lastView.mouseExited(new MouseEvent((Component)e.getSource(),
                    MouseEvent.MOUSE_EXITED, e.getWhen(), e.getModifiers(),
                    e.getX(), e.getY(), e.getClickCount(),
                    e.isPopupTrigger()));
            }
            lastView = view;
            if (view != null) {
                view.mouseEntered(new MouseEvent((Component)e.getSource(),
                    MouseEvent.MOUSE_ENTERED, e.getWhen(), e.getModifiers(),
                    e.getX(), e.getY(), e.getClickCount(),
                    e.isPopupTrigger()));
            }
        }
    }
}

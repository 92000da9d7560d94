package com.lorvoria.uitoolkit;

import java.awt.Container;
import java.awt.Point;

import javax.swing.JToolTip;

/**
 * Shows the new size and offset while something is resized. A single tooltip is created on first
 * show and added directly to the container.
 */
public class ResizingToolTip {

    JToolTip _tip; // The tip
    final Container _container; // The container to show the tip in.

    /**
     * Create a ResizingToolTip
     *
     * @param container
     */
    public ResizingToolTip(Container container) {
        _container = container;
    }

    /**
     * show the ToolTop
     *
     * @param showPoint  where to show in the container
     * @param newWidth
     * @param newHeight
     * @param deltaX
     * @param deltaY
     */
    public void showToolTip(Point showPoint,
                             int newWidth,
                             int newHeight,
                             int deltaX,
                             int deltaY) {
        if(_tip == null) {
            _tip = new JToolTip();
            _container.add(_tip);
        }
        _tip.setTipText(getTipText(newWidth, newHeight, deltaX, deltaY));
        // Repaints the old bounds before the tip moves, so no stale image is left behind.
        _container.repaint(_tip.getX(), _tip.getY(), _tip.getWidth(), _tip.getHeight());
        _tip.setLocation(showPoint.x + 5, showPoint.y + 5);
        // Sized after the text is set, so the preferred size matches the new text.
        _tip.setSize(_tip.getPreferredSize());
        _tip.repaint();
        _tip.setVisible(true);
    }

    String getTipText(int newWidth, int newHeight, int deltaX, int deltaY) {
        // For example, "200 x 150 (10, -5)".
        return newWidth + " x " + newHeight + " (" + deltaX + ", " + deltaY + ')';
    }

    public void hideToolTip() {
        if(_tip != null) {
            _tip.setVisible(false);
            _container.remove(_tip);
            // The tip is removed and cleared so the next show creates and adds a fresh one.
            _tip = null;
        }
    }
}

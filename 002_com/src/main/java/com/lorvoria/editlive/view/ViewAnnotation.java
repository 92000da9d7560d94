package com.lorvoria.editlive.view;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.text.View;

/**
 * Something drawn over a view of a custom tag, with its own tooltip and mouse cursor.
 */
public interface ViewAnnotation {

    void paint(Graphics g, Shape allocation);

    void setPropertiesFromAttributes(View view);

    /**
     * The tooltip for a point of the view, or null for none.
     */
    String getToolTipText(Point point, Rectangle allocation);

    /**
     * The cursor over the given position, or null to keep the editor's.
     */
    Cursor getCursorFor(MouseEvent e, int pos, Point location, Rectangle bounds);

}

package com.lorvoria.editlive.plugins.viewannotations;

import com.lorvoria.editlive.view.ViewAnnotation;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.text.View;

/**
 *
 * A convenience class so that clients of ViewAnnotations don't need to implement
 * all the methods if they don't want to.
 */
public abstract class AbstractViewAnnotation implements ViewAnnotation {

    /**
     * @return null
     */
    public String getToolTipText(Point point, Rectangle rectangle) {
        // Subclasses override only the methods they need. The rest keep these defaults, which
        // return null or do nothing.
        return null;
    }

    /**
     * No painting is done
     */
    public void paint(Graphics g, Shape s) {
    }

    /**
     * Does nothing. No attributes are used.
     */
    public void setPropertiesFromAttributes(View view) {
    }

    /**
     * @return null
     */
    public Cursor getCursorFor(MouseEvent e, int pos, Point location, Rectangle bounds) {
        return null;
    }
}

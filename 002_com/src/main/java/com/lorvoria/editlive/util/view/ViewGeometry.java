package com.lorvoria.editlive.util.view;

import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Geometry of the areas that views are painted into.
 */
public final class ViewGeometry {

    private ViewGeometry() {
    }

    /**
     * The rectangle that encloses the shape; a shape that already is a Rectangle is returned as it is.
     */
    public static Rectangle getBounds(final Shape s) {
        return s instanceof Rectangle ? (Rectangle) s : s.getBounds();
    }

    public static Rectangle toRectangle(final Shape s) {
        return getBounds(s);
    }
}

package com.lorvoria.editlive.util.view;

import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Helpers for views and their allocations.
 */
public final class ViewUtils
{
    private ViewUtils()
    {
    }

    /**
     * The shape itself when it is a Rectangle, else its bounds; null stays null.
     */
    public static Rectangle toRectangle(Shape shape)
    {
        if (shape == null) return null;
        return shape instanceof Rectangle ? (Rectangle) shape : shape.getBounds();
    }
}

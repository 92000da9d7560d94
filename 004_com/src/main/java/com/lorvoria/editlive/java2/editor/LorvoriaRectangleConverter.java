package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Converts a shape to a rectangle, widening zero-width rectangles to a
 * width of 5.
 */
public final class LorvoriaRectangleConverter implements ShapeConverter
{
    private final ViewUtils viewUtils = new ViewUtils();


    public Rectangle convert(Shape s)
    {
        Rectangle rect = viewUtils.convertToRectangle(s);
        // Only zero width with positive height is widened, keeping x, so (10, 20, 0, 14) becomes
        // (10, 20, 5, 14).
        if (rect.width == 0 && rect.height > 0) {
            return new Rectangle(rect.x, rect.y, 5, rect.height);
        } else {
            return rect;
        }
    }
}

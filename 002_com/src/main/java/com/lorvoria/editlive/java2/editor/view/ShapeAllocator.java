package com.lorvoria.editlive.java2.editor.view;

import java.awt.Rectangle;
import java.awt.Shape;

/**
 * The result is always a Rectangle, whatever kind of Shape is given.
 */
public interface ShapeAllocator {
    /**
     * Computes the inner allocation for the given outer allocation.
     *
     * @param outside the outer allocation
     * @return the inner allocation
     */
    public Rectangle getInsideAllocation(Shape outside);
}

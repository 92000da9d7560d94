package com.lorvoria.editlive.java2.editor.views;

import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Lets a view with a border report the area inside that border separately from its full
 * allocation.
 */
public interface ViewWithInsideAllocation {

    /**
     * Returns the inside allocation.  The inside allocation is the
     * area INSIDE view's border.  Depending on the border, this
     * may or may not be equal to view's a = bounds.
     *
     * @param a  allocation for the view.
     * @return Rectangle.
     */
    Rectangle getInsideAllocation(Shape a);

}

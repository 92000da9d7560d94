/*
 * Computes where to place a smaller size so it sits centered in a larger one.
 */
package com.lorvoria.geom.layout;

import com.lorvoria.geom.IntRect;
import com.lorvoria.geom.IntSize;

public final class RectCenter {

    public static IntRect centerSize(IntSize outer, IntSize inner) {
        // Integer division rounds toward zero: outer 10 and inner 3 give x 3; an inner larger than
        // the outer gives a negative offset.
        int newX = (outer.getWidth() - inner.getWidth()) / 2;
        int newY = (outer.getHeight() - inner.getHeight()) / 2;
        return IntRect.of(newX, newY, inner.getWidth(), inner.getHeight());
    }

    public static IntRect centerWithin(IntRect outer, IntSize inner) {
        int newX = outer.getX() + (outer.getWidth() - inner.getWidth()) / 2;
        int newY = outer.getY() + (outer.getHeight() - inner.getHeight()) / 2;
        return IntRect.of(newX, newY, inner.getWidth(), inner.getHeight());
    }

}

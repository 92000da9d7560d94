/*
 * Holds a rectangle that does not change, as four ints built from numbers or copied from an AWT
 * Rectangle. Widths and heights are kept as given.
 */
package com.lorvoria.geometry.shape;

import java.awt.Rectangle;

/**
 * A rectangle in whole pixels that does not change.
 */
public final class Bounds {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    private Bounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static Bounds of(int x, int y, int width, int height) {
        return new Bounds(x, y, width, height);
    }

    public static Bounds of(Rectangle r) {
        // Reads the rectangle's fields once, so later changes to that Rectangle do not reach these
        // bounds.
        return new Bounds(r.x, r.y, r.width, r.height);
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}

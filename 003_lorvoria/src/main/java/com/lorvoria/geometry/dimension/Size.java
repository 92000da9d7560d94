/*
 * Holds a width and a height that do not change, readable as public fields or through the
 * accessors. Any int, negative included, is kept as given.
 */
package com.lorvoria.geometry.dimension;

/**
 * A width and a height.
 */
public final class Size {
    public final int width;
    public final int height;

    private Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static Size of(int width, int height) {
        return new Size(width, height);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}

/*
 * Immutable integer width and height pair, convertible to and from AWT Dimension, with value
 * equality on both fields.
 */
package com.lorvoria.geom;

import java.awt.Dimension;

/**Immutable final class that represents a 2D size (width and height).*/
public final class IntSize {

    private final int _width;
    private final int _height;

    private IntSize(int width, int height) {
        _width = width;
        _height = height;
    }

    public static IntSize of(int width, int height) {
        return new IntSize(width, height);
    }

    /**
     * Copies the width and height ints out of the Dimension, so later changes to that Dimension do
     * not affect this size.
     */
    public static IntSize fromDimension(Dimension d) {
        return new IntSize(d.width, d.height);
    }

    public final int getWidth() {
        return _width;
    }

    public final int getHeight() {
        return _height;
    }

    public final Dimension toDimension() {
        return new Dimension(_width, _height);
    }

    @Override
    public final String toString() {
        return "IntSize(" + _width + "," + _height + ")";
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof IntSize) &&
                (_width == ((IntSize) o)._width && _height == ((IntSize) o)._height);
    }

    @Override
    public final int hashCode() {
        return 31 * _width + _height;
    }


    /**
     * Same result as toDimension; each call returns a new Dimension, so callers may change it
     * without touching this size.
     */
    public final Dimension getSize() {
        return toDimension();
    }

}

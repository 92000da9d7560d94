/*
 * Immutable integer rectangle with conversions to and from AWT Rectangle and Dimension and to
 * IntPoint and IntSize; the with methods return new instances instead of changing this one, and
 * equality compares all four fields.
 */
package com.lorvoria.geom;

import java.awt.Rectangle;

/**Immutable final class that represents a 2D rectangle.*/
public final class IntRect {

    private final int _x;
    private final int _y;
    private final int _width;
    private final int _height;

    private IntRect(int x, int y, int width, int height) {
        _x = x;
        _y = y;
        _width = width;
        _height = height;
    }

    public static IntRect of(int x, int y, int width, int height) {
        return new IntRect(x, y, width, height);
    }

    /**
     * Takes x and y from the point and width and height from the size; neither argument may be
     * null.
     */
    public static IntRect ofPointAndSize(IntPoint point, IntSize size) {
        return new IntRect(point.getX(), point.getY(), size.getWidth(), size.getHeight());
    }

    public static IntRect fromRectangle(Rectangle r) {
        return new IntRect(r.x, r.y, r.width, r.height);
    }

    public final int getX() {
        return _x;
    }

    public final int getY() {
        return _y;
    }

    public final int getWidth() {
        return _width;
    }

    public final int getHeight() {
        return _height;
    }

    /**
     * Bottom edge as y plus height, so y 10 and height 5 give 15; int arithmetic can overflow for
     * very large values.
     */
    public final int getBottom() {
        return _y + _height;
    }

    public final IntPoint getOrigin() {
        return IntPoint.of(_x, _y);
    }

    public final IntSize getSize() {
        return IntSize.of(_width, _height);
    }

    public final IntRect withWidth(int newWidth) {
        return new IntRect(_x, _y, newWidth, _height);
    }

    public final IntRect withOrigin(IntPoint newOrigin) {
        return new IntRect(newOrigin.getX(), newOrigin.getY(), _width, _height);
    }

    public final Rectangle toRectangle() {
        return new Rectangle(_x, _y, _width, _height);
    }

    @Override
    public final String toString() {
        return "IntRect(" + _x + "," + _y + "," + _width + "," + _height + ")";
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof IntRect) &&
                (_x == ((IntRect) o)._x && _y == ((IntRect) o)._y && _width == ((IntRect) o)._width && _height == ((IntRect) o)._height);
    }

    @Override
    public final int hashCode() {
        // Folds x, y, width and height in that order with multiplier 31, so rectangles that differ
        // only by swapped field values usually hash differently.
        int result = _x;
        result = 31 * result + _y;
        result = 31 * result + _width;
        result = 31 * result + _height;
        return result;
    }


    /**
     * Builds the Dimension from width and height only, dropping the origin.
     */
    public final java.awt.Dimension toDimension() {
        return new java.awt.Dimension(getWidth(), getHeight());
    }

}

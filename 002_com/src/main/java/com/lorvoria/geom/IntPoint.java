/*
 * Immutable integer 2D point with value equality, built only through the of factory since the
 * constructor is private.
 */
package com.lorvoria.geom;

/**Immutable final class that represents a 2D point.*/
public final class IntPoint {

    private final int _x;
    private final int _y;

    private IntPoint(int x, int y) {
        _x = x;
        _y = y;
    }

    public static IntPoint of(int x, int y) {
        return new IntPoint(x, y);
    }

    public final int getX() {
        return _x;
    }

    public final int getY() {
        return _y;
    }

    @Override
    public final String toString() {
        return "IntPoint(" + _x + "," + _y + ")";
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof IntPoint) && (_x == ((IntPoint) o)._x && _y == ((IntPoint) o)._y);
    }

    @Override
    public final int hashCode() {
        // Combines the coordinates as 31 times x plus y, consistent with equals; for example (1,2)
        // hashes to 33, and so does (0,33).
        return 31 * _x + _y;
    }

}

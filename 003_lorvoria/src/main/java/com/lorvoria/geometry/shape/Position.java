/*
 * Holds a point that does not change, as two ints made through of and read through x() and y().
 * Either value may be negative.
 */
package com.lorvoria.geometry.shape;

/**
 * A point in whole pixels.
 */
public final class Position {
    private final int x;
    private final int y;

    private Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static Position of(int x, int y) {
        return new Position(x, y);
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }
}

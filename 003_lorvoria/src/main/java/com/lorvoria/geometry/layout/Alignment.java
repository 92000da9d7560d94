package com.lorvoria.geometry.layout;

import com.lorvoria.geometry.dimension.Size;
import com.lorvoria.geometry.shape.Bounds;
import com.lorvoria.geometry.shape.Position;

/**
 * Places a size within bounds.
 */
public final class Alignment {
    private final Bounds placed;

    private Alignment(Bounds placed) {
        this.placed = placed;
    }

    /**
     * The size centred in the bounds; halves are rounded down, and a size larger than the bounds
     * starts above or left of them.
     */
    public static Alignment centre(Bounds within, Size size) {
        int x = within.x() + (within.width() - size.width) / 2;
        int y = within.y() + (within.height() - size.height) / 2;
        return new Alignment(Bounds.of(x, y, size.width, size.height));
    }

    public Position topLeft() {
        return Position.of(placed.x(), placed.y());
    }

    public Bounds bounds() {
        return placed;
    }
}

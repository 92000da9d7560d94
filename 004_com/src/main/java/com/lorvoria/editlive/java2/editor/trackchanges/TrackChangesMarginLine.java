package com.lorvoria.editlive.java2.editor.trackchanges;

import java.awt.Rectangle;
import java.awt.geom.Line2D;

/**
 * Represents a line drawn in the margin to represent a change that has occurred in the document.
 */
public class TrackChangesMarginLine extends Line2D.Float {
    private static final long serialVersionUID = -3101707474521547085L;

    /**
     * x is always 0. y1 is the top and y2 = top + height.
     */
    public TrackChangesMarginLine(float top, float height) {
        super(0, top, 0, top + height);
    }

    /**
     * Get the top location in the margin where the margin line for this operation starts.
     */
    public int getTop() {
        // Coordinates are floats and are rounded to whole pixels here.
        return Math.round(y1);
    }

    /**
     * Get the height of the margin line
     */
    public int getHeight() {
        return Math.round(y2 - y1);
    }

    /**
     * Given a start and end rectangle, generate a margin point instance based on these start and end positions
     */
    public static TrackChangesMarginLine generateLine(Rectangle startRect, Rectangle endRect) {
        // Start y 40 with an end rectangle at y 100, height 16, gives top 40 and height 76.
        return new TrackChangesMarginLine(startRect.y, endRect.y + endRect.height - startRect.y);
    }

    /**
     * Two margin lines are equal when all their end point coordinates match.
     */
    public boolean equals(Object o) {
        if (o instanceof TrackChangesMarginLine) {
            TrackChangesMarginLine line = (TrackChangesMarginLine)o;
            // Exact float comparison of all four coordinates. hashCode mixes the same four fields,
            // so equal lines hash equally.
            return line.y1 == y1 && line.y2 == y2 && line.x1 == x1 && line.x2 == x2;
        }
        // Other types fall back to the inherited equals.
        return super.equals(o);
    }

    public int hashCode() {

        long bits = java.lang.Double.doubleToLongBits(x1);
        bits += java.lang.Double.doubleToLongBits(y1) * 37;
        bits += java.lang.Double.doubleToLongBits(x2) * 43;
        bits += java.lang.Double.doubleToLongBits(y2) * 47;

        return (((int)bits) ^ ((int)(bits >> 32)));
    }

    public String toString() {
        return "MarginLine[y=" + getTop() + ",height=" + getHeight() + ']';
    }
}

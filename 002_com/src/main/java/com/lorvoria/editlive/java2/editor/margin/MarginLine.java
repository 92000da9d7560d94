/*
 * A vertical line at x = 0 that stores a top and a bottom, built from two view rectangles. It is
 * exposed as top and height rounded to ints, with value-based equality and hashing over all four
 * coordinates.
 */
package com.lorvoria.editlive.java2.editor.margin;

import java.awt.Rectangle;
import java.awt.geom.Line2D;

public final class MarginLine extends Line2D.Float {
  private MarginLine(final float y1, final float y2) {
    // The second argument is a height, so the end point is y1 + y2.
    super(0, y1, 0, y1 + y2);
  }

  public final int getTop() {
    return Math.round(y1);
  }

  public final int getHeight() {
    return Math.round(y2 - y1);
  }

  public static MarginLine ofRectangles(final Rectangle from, final Rectangle to) {
    final int top = from.y;
    // The line spans from the top of `from` to the bottom of `to`. For example, from.y = 10, to.y
    // = 30 and to.height = 12 give top 10, height 32 and an end point at 42.
    final int height = (to.y + to.height) - from.y;
    return new MarginLine(top, height);  
  }

  @Override
  public final boolean equals(final Object o) {
    if (o instanceof MarginLine) {
      final MarginLine other = (MarginLine) o;
      return other.getY1() == getY1() && other.getY2() == getY2() && other.getX1() == getX1() && other.getX2() == getX2();
    }
    // Comparisons with non-MarginLine objects are left to the superclass.
    return super.equals(o);
  }

  @Override
  public final int hashCode() {
    final long bits =
      java.lang.Double.doubleToLongBits(getX1()) + java.lang.Double.doubleToLongBits(getY1()) * 37 +
        java.lang.Double.doubleToLongBits(getX2()) * 43 + java.lang.Double.doubleToLongBits(getY2()) * 47;
    return (((int) bits) ^ ((int) (bits >> 32)));
  }

  @Override
  public final String toString() {
    return "MarginLine[" + "y=" + getTop() + ",height=" + getHeight() + ']';
  }
  
}

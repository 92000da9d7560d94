/*
 * Holds the start and end offsets of a tag span. Containment is inclusive at both ends, and
 * ordering compares start offsets only.
 */
package com.lorvoria.editlive.java2.editor.filter;

public class TagPosition implements Comparable {

  final int start;
  final int end;

  public TagPosition(int start, int end) {
    this.start = start;
    this.end = end;
  }

  public boolean contains(int position) {
    // Both ends count, so a span (3, 7) contains 3 and 7 but not 8.
    return (start <= position && end >= position);
  }

  public String toString() {
    StringBuffer o = new StringBuffer("Tag spans: ");
    o.append(start).append(", ").append(end);
    return o.toString();
  }

  /**
   * A non-TagPosition argument, or a span with the same start but a different end, compares as 0.
   */
  public int compareTo(Object o) {
    int compareValue = 0;
    if (o instanceof TagPosition) {
      TagPosition otherPosition = (TagPosition)o;
      compareValue = comparePositions(compareValue, otherPosition.start);
    }
    return compareValue;
  }

  /**
   * Gives 1 when this start is larger (start 5 against 2), -1 when it is smaller, and otherwise
   * returns the value passed in.
   */
  private int comparePositions(int compareValue, int otherPositionStart) {
    if (start  > otherPositionStart ) {
      compareValue = 1;
    } else if (start < otherPositionStart) {
      compareValue = -1;
    }
    return compareValue;
  }
}

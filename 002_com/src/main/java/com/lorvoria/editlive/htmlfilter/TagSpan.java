/*
 * Holds an HTML tag's start and end positions as an inclusive span; equality and hashing use both
 * ends, but ordering compares starts only.
 */
package com.lorvoria.editlive.htmlfilter;

/**
 * A container for a tag's start and end positions, to store the span of a html tag
 */
public final class TagSpan implements Comparable{

    // Instance variables ======================================================

    private int start;
    private int end;

    // Constructors ============================================================

    public TagSpan(final int start, final int end) {
        this.start = start;
        this.end = end;
    }

    // Public methods ==========================================================

    public final boolean covers(final int pos) {
        // Both ends are inclusive, so a span of 3 to 5 covers 3, 4 and 5.
        return start <= pos && end >= pos;
    }

    public final String toString() {
        return "Tag spans: " + start + ", " + end;
    }

    public final boolean equals(final Object o) {
        if (!(o instanceof TagSpan)) {
            return false;
        } else {
            final TagSpan other = (TagSpan)o;
            return end == other.end && start == other.start;
        }
    }

    public final int hashCode() {
        // For example, a span of 2 to 7 hashes to 2*31+7 = 69.
        return start * 31 + end;
    }

    /**
     * A non-TagSpan argument throws ClassCastException at the cast, while null passes the cast and
     * compares as 0.
     */
    public final int compareTo(final Object o){
      final TagSpan other = (TagSpan)o;
      if (other == null) {
        return 0;
      } else if (start > other.start) {
        return 1;
      } else if (start < other.start) {
        return -1;
      } else {
        // Spans with equal starts compare as 0 even when their ends differ and equals is false, so
        // a sorted set keeps only one of them.
        return 0;
      }
    }
}

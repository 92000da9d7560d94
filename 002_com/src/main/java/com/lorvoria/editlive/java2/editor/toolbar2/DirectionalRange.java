package com.lorvoria.editlive.java2.editor.toolbar2;

import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;

import static com.lorvoria.either.Option2.none;
import static com.lorvoria.either.Option2.some;

/**
 *
 * LTR traverses upwards from start.
 * RTL traverses downwards from end.
 *
 */
public abstract class DirectionalRange {

  /**
   * Compared in equals so that ltr and rtl ranges with the same bounds are not equal.
   */
  enum Direction { LTR, RTL }

  public final int start;
  public final int end;

  private final Direction direction;

  /**
   * Instances come only from ltr and rtl.
   */
  private DirectionalRange(final int start, final int end, final Direction direction) {
    this.start = start;
    this.end = end;
    this.direction = direction;
  }

  /**
   * Attempt to take the next element and advance {@code n} steps.
   *
   * @param n The number of steps to advance.
   * @return The element and the remaining range if the advanced position stays within this range, none otherwise.
   */
  public abstract Option2<Pair<Integer, DirectionalRange>> next(final int n);

  /**
   * Take the next element and advance {@code n} steps.
   *
   * @param n The number of steps to advance.
   *
   * @return The element and the remaining range, independently of whether the advanced position stays within this range.
   */
  public abstract Pair<Integer, DirectionalRange> skip(final int n);

  public static DirectionalRange ltr(final int start, final int end) {
    return new DirectionalRange(start, end, Direction.LTR) {

      // Returns the current start, then moves start up by n. newStart may equal end. Example:
      // ltr(0, 5).next(2) gives 0 and ltr(2, 5); ltr(4, 5).next(2) gives none, since 6 > 5.
      public Option2<Pair<Integer, DirectionalRange>> next(final int n) {
        final int newStart = start + n;
        if (newStart > end) return none();
        else return some(Pair.<Integer, DirectionalRange>of(start, ltr(newStart, end)));
      }

      public Pair<Integer, DirectionalRange> skip(final int n) {
        // Unlike next, start may pass end.
        final int newStart = start + n;
        return Pair.<Integer, DirectionalRange>of(start, ltr(newStart, end));
      }

      public String toString() {
        return describeWith("-->");
      }
    };
  }

  public static DirectionalRange rtl(final int start, final int end) {
    return new DirectionalRange(start, end, Direction.RTL) {

      // Moves end down by n first and returns the new end. Example: rtl(0, 5).next(2) gives 3 and
      // rtl(0, 3); rtl(0, 1).next(2) gives none, since -1 < 0.
      public Option2<Pair<Integer, DirectionalRange>> next(final int n) {
        final int newEnd = end - n;
        if (newEnd < start) return none();
        else return some(Pair.<Integer, DirectionalRange>of(newEnd, rtl(start, newEnd)));
      }

      public Pair<Integer, DirectionalRange> skip(final int n) {
        final int newEnd = end - n;
        // Unlike next, end may drop below start.
        return Pair.<Integer, DirectionalRange>of(newEnd, rtl(start, newEnd));
      }

      public String toString() {
        return describeWith("<--");
      }
    };
  }

  @Override public boolean equals(final Object o) {
    if (o instanceof DirectionalRange) {
      final DirectionalRange d = (DirectionalRange) o;
      return direction == d.direction && start == d.start && end == d.end;
    } else return false;
  }

  /**
   * Example: ltr(0, 5) prints "LLB: [0 --> 5]".
   */
  protected final String describeWith(final String arrow) {
    return new StringBuilder("LLB: [")
        .append(String.valueOf(start)).append(' ')
        .append(arrow).append(' ')
        .append(String.valueOf(end)).append(']').toString();
  }
}

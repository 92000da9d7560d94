package com.lorvoria.h.k;

/**
 * The result of comparing two values: less than, equal or greater than.
 */
public enum Ordering {
  LT, EQ, GT;

  public static <A extends Comparable<? super A>> Ordering compare(final A a, final A b) {
    final int c = a.compareTo(b);
    return c < 0 ? LT : c == 0 ? EQ : GT;
  }
}

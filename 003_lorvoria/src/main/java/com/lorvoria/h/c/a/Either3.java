package com.lorvoria.h.c.a;

import com.lorvoria.functional.function.Function;

/**
 * Exactly one of three values: the first, the second or the third kind.
 */
public final class Either3<A, B, C> {
  private final int which;
  private final Object value;

  private Either3(final int which, final Object value) {
    this.which = which;
    this.value = value;
  }

  public static <A, B, C> Either3<A, B, C> first(final A a) {
    return new Either3<A, B, C>(1, a);
  }

  public static <A, B, C> Either3<A, B, C> second(final B b) {
    return new Either3<A, B, C>(2, b);
  }

  public static <A, B, C> Either3<A, B, C> third(final C c) {
    return new Either3<A, B, C>(3, c);
  }

  /**
   * The function for the kind held, applied to the value.
   */
  @SuppressWarnings("unchecked")
  public <T> T fold(final Function<? super A, ? extends T> f, final Function<? super B, ? extends T> g, final Function<? super C, ? extends T> h) {
    switch (which) {
      case 1: return f.apply((A) value);
      case 2: return g.apply((B) value);
      default: return h.apply((C) value);
    }
  }

  /**
   * Same kind and equal values.
   */
  public boolean isEqual(final Either3<A, B, C> other) {
    return which == other.which && (value == null ? other.value == null : value.equals(other.value));
  }

  @Override
  public String toString() {
    return "Either3(" + which + ": " + value + ")";
  }
}

package com.lorvoria.h.f;

import com.lorvoria.functional.function.Function;

/**
 * Functions that ignore or pass on their argument.
 */
public final class Predicates {
  private Predicates() {
  }

  /**
   * Gives b whatever it is applied to.
   */
  public static <A, B> Function<A, B> constant(final B b) {
    return new Function<A, B>() {
      public B apply(final A a) {
        return b;
      }
    };
  }

  public static <A> Function<A, A> identity() {
    return new Function<A, A>() {
      public A apply(final A a) {
        return a;
      }
    };
  }
}

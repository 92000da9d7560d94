package com.lorvoria.h.f;

import com.lorvoria.functional.function.Supplier;

/**
 * Supplier factories.
 */
public final class Suppliers {
  private Suppliers() {
  }

  /**
   * Gives the same value on every get.
   */
  public static <A> Supplier<A> constant(final A a) {
    return new Supplier<A>() {
      public A get() {
        return a;
      }
    };
  }
}

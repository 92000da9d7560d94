package com.lorvoria.h.b;

import com.lorvoria.functional.function.BinaryFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

/**
 * Fixes the first argument of a function.
 */
public final class Partials {
  private Partials() {
  }

  public static <A, B, C> Function<B, C> bind(final BinaryFunction<A, B, C> f, final A a) {
    return new Function<B, C>() {
      public C apply(final B b) {
        return f.apply(a, b);
      }
    };
  }

  /**
   * A supplier that applies f to a on each get.
   */
  public static <A, B> Supplier<B> bind(final Function<A, B> f, final A a) {
    return new Supplier<B>() {
      public B get() {
        return f.apply(a);
      }
    };
  }
}

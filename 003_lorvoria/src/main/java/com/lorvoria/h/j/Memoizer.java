package com.lorvoria.h.j;

import com.lorvoria.functional.function.Supplier;

/**
 * Suppliers that compute their value once, on the first get, and give the same value after.
 */
public final class Memoizer {
  private Memoizer() {
  }

  public static <A> Supplier<A> memoize(final Supplier<A> s) {
    return new Supplier<A>() {
      private boolean done;
      private A value;

      public synchronized A get() {
        if (!done) {
          value = s.get();
          done = true;
        }
        return value;
      }
    };
  }
}

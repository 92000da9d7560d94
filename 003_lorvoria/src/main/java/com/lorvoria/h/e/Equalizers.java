package com.lorvoria.h.e;

/**
 * Equalizers and their use.
 */
public final class Equalizers {
  private Equalizers() {
  }

  /**
   * Equality by equals, where two nulls are equal.
   */
  public static <A> Equalizer<A> defaultEqualizer() {
    return new Equalizer<A>() {
      public boolean isEqual(final A a1, final A a2) {
        return a1 == null ? a2 == null : a1.equals(a2);
      }
    };
  }

  public static <A> boolean isEqual(final Equalizer<A> e, final A a1, final A a2) {
    return e.isEqual(a1, a2);
  }
}

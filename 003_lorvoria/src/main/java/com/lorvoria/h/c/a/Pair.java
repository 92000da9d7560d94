package com.lorvoria.h.c.a;

import com.lorvoria.functional.function.BinaryFunction;
import com.lorvoria.functional.function.Function;

/**
 * Two values. The parts are read as the fields first/second, or a/b or left/right, which hold the
 * same values.
 */
public final class Pair<A, B> {
  public final A first;
  public final B second;
  public final A a;
  public final B b;
  public final A left;
  public final B right;

  private Pair(final A first, final B second) {
    this.first = first;
    this.second = second;
    this.a = first;
    this.b = second;
    this.left = first;
    this.right = second;
  }

  public static <A, B> Pair<A, B> of(final A first, final B second) {
    return new Pair<A, B>(first, second);
  }

  /**
   * The function that reads the first part of a pair.
   */
  public static <A, B> Function<Pair<A, B>, A> first() {
    return new Function<Pair<A, B>, A>() {
      public A apply(final Pair<A, B> p) {
        return p.first;
      }
    };
  }

  public static <A, B> Function<Pair<A, B>, B> second() {
    return new Function<Pair<A, B>, B>() {
      public B apply(final Pair<A, B> p) {
        return p.second;
      }
    };
  }

  /**
   * The function that makes a pair of its two arguments.
   */
  public static <A, B> BinaryFunction<A, B, Pair<A, B>> p2_Pair() {
    return new BinaryFunction<A, B, Pair<A, B>>() {
      public Pair<A, B> apply(final A a, final B b) {
        return of(a, b);
      }
    };
  }

  @Override
  public boolean equals(final Object o) {
    if (!(o instanceof Pair)) {
      return false;
    }
    final Pair<?, ?> p = (Pair<?, ?>) o;
    return (first == null ? p.first == null : first.equals(p.first))
        && (second == null ? p.second == null : second.equals(p.second));
  }

  @Override
  public int hashCode() {
    return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ")";
  }
}

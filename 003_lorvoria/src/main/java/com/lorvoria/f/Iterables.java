package com.lorvoria.f;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over iterables.
 */
public final class Iterables {
  private Iterables() {
  }

  /**
   * The elements in iteration order, in a new list.
   */
  public static <A> List<A> toList(final Iterable<A> as) {
    final List<A> list = new ArrayList<A>();
    for (final A a : as) {
      list.add(a);
    }
    return list;
  }
}

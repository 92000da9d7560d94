/*
 * Builds a new ArrayList by appending collections one after another in the given order; the inputs
 * are only read, and the result is a separate list.
 */
package com.lorvoria.h.j;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Joins lists in order into new lists.
 */
public final class ListMerger {
  private ListMerger() {
  }

  /**
   * The elements of each list in turn: [[a], [b, c]] gives [a, b, c].
   */
  public static <A> List<A> merge(final Collection<? extends Collection<? extends A>> lists) {
    final List<A> all = new ArrayList<A>();
    for (final Collection<? extends A> l : lists) {
      all.addAll(l);
    }
    return all;
  }

  public static <A> List<A> flatten(final Collection<? extends Collection<? extends A>> lists) {
    return merge(lists);
  }

  public static <A> List<A> merge(final List<? extends A> a, final List<? extends A> b) {
    // Arrays.asList wraps a and b without copying, and the private concat then copies their
    // elements: merge([a], [b, c]) gives [a, b, c].
    return concat(Arrays.asList(a, b));
  }

  public static <A> List<A> concat(final List<? extends A> a, final List<? extends A> b, final List<? extends A> c) {
    return concat(Arrays.asList(a, b, c));
  }

  private static <A> List<A> concat(final List<List<? extends A>> lists) {
    final List<A> all = new ArrayList<A>();
    for (final List<? extends A> l : lists) {
      all.addAll(l);
    }
    return all;
  }
}

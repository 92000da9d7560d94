/*
 * Two-way lookup built from a list of pairs: each pair goes into a forward map keyed by its first
 * element and a backward map keyed by its second, and forward and backward each look a key up in
 * one of them, giving an Option2 result.
 */
package com.lorvoria.either;

import com.lorvoria.fn.Maps;
import com.lorvoria.functional.function.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BiMap<A,B> {
  {
    // an inverse lookup function is built but never kept
    new Function<B, Option2<A>>() {
      public Option2<A> apply(B b) {
        return backward(b);
      }
    };
  }
  public final Function<A, Option2<B>> lookup = new Function<A, Option2<B>>() {
    public Option2<B> apply(A a) {
      return forward(a);
    }
  };

  private final Map<A,B> forwardMap;
  private final Map<B,A> backwardMap;

  private BiMap(final Map<A,B> forwardMap, final Map<B,A> backwardMap) {
    this.forwardMap = forwardMap;
    this.backwardMap = backwardMap;
  }

  /**
   * With repeated keys the later pair wins in each map separately: [(1, "a"), (1, "b")] gives
   * forward 1 to "b" but backward both "a" and "b" to 1.
   */
  public static <A,B> BiMap<A,B> of(final List<Pair<A,B>> pairs) {
    final Map<A,B> forwardMap = new HashMap<A, B>();
    final Map<B,A> backwardMap = new HashMap<B, A>();
    for (final Pair<A,B> pair : pairs) {
      forwardMap.put(pair.first, pair.second);
      backwardMap.put(pair.second, pair.first);
    }
    return new BiMap<A, B>(forwardMap, backwardMap);
  }

  public Option2<B> forward(final A i) {
    return Maps.lookup(forwardMap, i);
  }

  public Option2<A> backward(final B i) {
    return Maps.lookup(backwardMap, i);
  }
}

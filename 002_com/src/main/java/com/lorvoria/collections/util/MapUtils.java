/*
 * Provides small helpers for mutating maps in place, including multimaps that keep their values in
 * sets.
 */
package com.lorvoria.collections.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

public final class MapUtils {
  public static <K,V> void addToMultiMap(K key, V v, Map<K, Collection<V>> map) {
    final Collection<V> vs;
    // A key that is absent, or that is mapped to null, gets a new HashSet. Because the values sit
    // in a HashSet, adding an equal value twice keeps only one copy.
    if (null == (vs = map.get(key))) {
      Collection<V> vvs = new HashSet<V>();
      vvs.add(v);
      map.put(key, vvs);
    } else {
      vs.add(v);
    }
  }

  public static <A> void removeAll(final Map<A, ?> map, final Iterable<A> as) {
    for (A a : as) map.remove(a);
  }
}

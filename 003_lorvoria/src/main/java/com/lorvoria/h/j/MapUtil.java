package com.lorvoria.h.j;

import com.lorvoria.h.c.a.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds maps from pairs.
 */
public final class MapUtil {
  private MapUtil() {
  }

  /**
   * A map keeping the pairs' order; a later pair with the same key wins.
   */
  public static <K, V> Map<K, V> toMap(final List<Pair<K, V>> pairs) {
    final Map<K, V> map = new LinkedHashMap<K, V>();
    for (final Pair<K, V> p : pairs) {
      map.put(p.first, p.second);
    }
    return map;
  }

  public static <K, V> Map<K, V> fromPairs(final List<Pair<K, V>> pairs) {
    return toMap(pairs);
  }
}

package com.lorvoria.collections.cache;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Returns one shared instance for equal values; entries are held weakly.
 */
public final class Interner<T> {
  private final Map<T,T> map = new WeakHashMap<T,T>();

  /**
   * Returns the instance first stored for an equal value; an unseen value becomes the shared
   * instance.
   */
  public final T intern(T v) {
    final T vx;
    if (null == (vx = map.get(v))) {
      map.put(v, v);
      return v;
    } else {
      return vx;
    }
  }
}

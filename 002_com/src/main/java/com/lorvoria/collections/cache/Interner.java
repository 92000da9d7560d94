package com.lorvoria.collections.cache;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Returns one shared instance for equal values; entries are held weakly.
 */
public final class Interner<T> {
  private final Map<T,WeakReference<T>> map = new WeakHashMap<T,WeakReference<T>>();

  /**
   * Returns the instance first stored for an equal value; an unseen value becomes the shared
   * instance.
   */
  public final T intern(T v) {
    final WeakReference<T> ref = map.get(v);
    final T vx = null == ref ? null : ref.get();
    if (null == vx) {
      map.put(v, new WeakReference<T>(v));
      return v;
    } else {
      return vx;
    }
  }
}

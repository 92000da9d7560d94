/*
 * Keeps each value behind a KeyedWeakReference stored in a TreeMap and registered with staleQueue.
 * When a value is collected, its reference is queued, and put, get, values, containsValue and
 * remove first drain that queue through purgeStale to drop those entries. size, isEmpty,
 * containsKey and keySet do not purge, so they can still count keys whose values are gone. get
 * returns null both for absent keys and for collected values, and keys must be mutually comparable
 * because of the TreeMap.
 */
package com.lorvoria.collections.cache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Map holding its values weakly; entries whose values were collected are purged on access.
 */
public final class WeakValueMap<K, V> implements Map<K, V> {
  private Map<K, KeyedWeakReference<K, V>> entries = new TreeMap<K,KeyedWeakReference<K,V>>();
  private final ReferenceQueue<V> staleQueue = new ReferenceQueue<V>();

  public final V put(K key, V value) {
    purgeStale();
    // Returns the replaced value if it is still reachable. The old reference stays registered, and
    // purgeStale later ignores it because the key then maps to the new reference.
    return (V) referent(entries.put(key, new KeyedWeakReference<K,V>(key, value, staleQueue)));
  }

  public final V get(Object key) {
    purgeStale();
    return (V) referent(entries.get(key));
  }

  /**
   * Returns null both when there is no reference and when its value has already been collected.
   */
  private static Object referent(final WeakReference reference) {
    if (null == reference) return null;
    else return reference.get();
  }

  public final Collection<V> values() {
    purgeStale();
    final List<V> list = new ArrayList<V>(entries.size());
    // References that are cleared but not yet queued are skipped, so the returned list is a copy
    // holding only live values.
    for (WeakReference<V> weakReference : entries.values()) {
      final V v;
      if (null != (v = weakReference.get())) {
        list.add(v);
      }
    }
    return list;
  }

  public final Set<Entry<K, V>> entrySet() {
    throw new UnsupportedOperationException("EntrySet is not supported here");
  }

  public final int size() {
    return entries.size();
  }

  public final boolean isEmpty() {
    return entries.isEmpty();
  }

  public final boolean containsKey(Object key) {
    return entries.containsKey(key);
  }

  public final boolean containsValue(Object value) {
    purgeStale();
    for (Object o : values()) {
      final V v;
      // Values are matched with equals. Nulls never reach this test, because values() leaves them
      // out.
      if (((null != (v = (V) o)) && v.equals(value)) || (v == value)) {
        return true;
      }
    }
    return false;
  }

  public final V remove(Object key) {
    purgeStale();
    final WeakReference<V> w;
    if (null == (w = entries.remove(key))) {
      return null;
    } else {
      final V result = (V) w.get();
      // The removed reference is cleared so it no longer holds the value it returns.
      w.clear();
      return result;
    }
  }

  public final void putAll(Map<? extends K, ? extends V> entries) {
    throw new UnsupportedOperationException("Cannot put all here");
  }

  public final void clear() {
    entries.clear();
  }

  public final Set<K> keySet() {
    return entries.keySet();
  }

  private synchronized void purgeStale() {
    Reference<? extends V> ref;
    while (null != (ref = staleQueue.poll())) {
      final K key = ((KeyedWeakReference<K, V>) ref).getKey();
      // The identity check keeps a later put under the same key from being removed when the older,
      // replaced reference is queued.
      if (entries.get(key) == ref) entries.remove(key);
    }
  }

  /**
   * Carries its key so that purgeStale can find the map entry from a queued reference alone.
   */
  public static final class KeyedWeakReference<X, Y> extends WeakReference<Y> {
    private final X key;

    public KeyedWeakReference(final X key, final Y referent, final ReferenceQueue<Y> queue) {
      super(referent, queue);
      this.key = key;
    }

    public final X getKey() {
      return key;
    }
  }
}

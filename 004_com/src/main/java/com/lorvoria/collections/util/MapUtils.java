/*
 * Static helpers for maps that hold many values per key, plus lookup helpers built on Optional.
 * The get method here is the single source of presence: getOrValue, getOrThunk and the doEffect
 * family all go through it, so they all treat a key mapped to null as present.
 */
package com.lorvoria.collections.util;

import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.collections.immutable.Pair;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.Effect1;
import com.lorvoria.functional.closures.F;
import com.lorvoria.functional.closures.Thunk;
import com.lorvoria.functional.factory.Effects;
import com.lorvoria.net.sf.retrotranslator.runtime.java.lang._Iterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapUtils {
  private MapUtils() {}

  /**
   * Creates and stores the list the first time a key is seen, so later calls append to the same
   * list.
   */
  public static <K, V> void addToMapList(K key, V value, Map<K, List<V>> map) {
    List<V> l = map.get(key);
    if (l == null) {
      l = new ArrayList<V>();
      map.put(key, l);
    }
    l.add(value);
  }

  public static <K, V> void addToMapSet(K key, V value, Map<K, Set<V>> map) {
    Set<V> l = map.get(key);
    if (l == null) {
      l = new HashSet<V>();
      map.put(key, l);
    }
    l.add(value);
  }

  /**
   * A new bucket is a HashSet, so duplicate values under one key collapse, even when the map
   * already holds list buckets under other keys.
   */
  public static <K, V> void addToMapCollection(K key, V value, Map<K, Collection<V>> map) {
    Collection<V> l = map.get(key);
    if (l == null) {
      l = new HashSet<V>();
      map.put(key, l);
    }
    l.add(value);
  }

  /**
   * Drops the key once its collection becomes empty, so map multimaps built this way never keep
   * empty buckets. An absent key is ignored.
   */
  public static <K, V> void removeValue(K key, V value, Map<K, Collection<V>> map) {
    Collection<V> l = map.get(key);
    if (l != null) {
      l.remove(value);
      if (l.isEmpty()) {
        map.remove(key);
      }
    }
  }

  public static <K, V> void removeValueList(K key, V value, Map<K, List<V>> map) {
    Collection<V> l = map.get(key);
    if (l != null) {
      l.remove(value);
      if (l.isEmpty()) {
        map.remove(key);
      }
    }
  }

  /**
   * Helper for making a map from {@code Boolean} to {@code V}.
   *
   * @param trueValue The value to map {@code true} to.
   * @param falseValue The value to map {@code false} to.
   * @return The map.
   */
  public static <V> Map<Boolean, V> createBooleanMap(V trueValue, V falseValue) {
    Map<Boolean, V> m = new HashMap<Boolean, V>();
    m.put(true, trueValue);
    m.put(false, falseValue);
    return m;
  }

  public static <K> void removeAll(Map<K, ?> map, Iterable<K> toRemove) {
    // Goes through the _Iterable helper to get a raw iterator, so each element is cast back to K.
    Iterator i = _Iterable.iterator(toRemove);
    while (i.hasNext()) {
      K x = (K) i.next();
      map.remove(x);
    }
  }

  /**
   * Removing through the key-set iterator deletes the entry from the map itself. Calling
   * referenceMap.remove inside this loop instead would make most map iterators throw
   * ConcurrentModificationException.
   */
  public static <K> void removeMatching(Map<K, ?> referenceMap, F<K, Boolean> p) {
    Iterator<K> keys = referenceMap.keySet().iterator();
    while (keys.hasNext()) {
      K key = keys.next();
      if (p.apply(key)) {
        keys.remove();
      }
    }
  }

  /**
   * Put an attribute into the map if the value is not null.  Otherwise don't do anything.
   *
   * @param map The map to put the value into.
   * @param attribute The attribute name.
   * @param value The value or null.
   */
  public static <K,V> void putIfValueNotNull(Map<Object, Object> map, K attribute, V value) {
    if (value != null) {
      map.put(attribute, value);
    }
  }

  public static <K, V> Optional<V> get(Map<K, V> map, K k) {
    // Presence is decided by containsKey, so a key mapped to null yields some(null), not none.
    return map.containsKey(k) ? Optional.some(map.get(k)) : Optional.<V>none();
  }

  public static <K, V> V getOrValue(Map<K, V> map, K k, V defaultValue) {
    return get(map, k).someOr(defaultValue);
  }

  public static <K, V> V getOrThunk(Map<K, V> map, K k, Thunk<V> defaultValue) {
    return get(map, k).someOrThunk(defaultValue);
  }

  /**
   * someEffect receives the value when the key is present, including a null value. noneEffect runs
   * only when the key is absent.
   */
  public static <K, V> void doEffect(Map<K, V> map, K k, Effect1<V> someEffect, Effect noneEffect) {
    get(map, k).effect1(someEffect, noneEffect);
  }

  public static <K, V> void doEffectIfExists(Map<K, V> map, K k, Effect1<V> someEffect) {
    doEffect(map, k, someEffect, Effects.noOp);
  }

  public static <K,V> void doEffectIfAbsent(Map<K, V> map, K k, Effect noneEffect) {
    doEffect(map, k, Effects.<V>noOp1(), noneEffect);
  }

  /**
   * Pairs are applied in array order, so a later pair with an equal key overwrites an earlier one.
   */
  public static <K,V> Map<K,V> m(Pair<K,V>[] ps) {
    Map<K,V> map = new HashMap<K, V>();
    for (Pair<K,V> p : ps) {
      map.put(p.a(), p.b());
    }
    return map;
  }
}

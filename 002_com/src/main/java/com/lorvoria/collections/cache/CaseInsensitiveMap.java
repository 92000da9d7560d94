/*
 * Keeps every key in lower case inside a backing HashMap, so put, get, containsKey and remove
 * treat "Key", "KEY" and "key" as the same entry. The other Map methods pass straight through to
 * the backing map, so keySet and entrySet show the stored lower-case forms.
 */
package com.lorvoria.collections.cache;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map whose keys are stored and looked up in lower case.
 */
public final class CaseInsensitiveMap<V> extends AbstractMap {
  /**
   * Holds only lower-cased keys, because each write goes through putCaseInsensitive.
   */
  private Map<String,V> map = new HashMap<String,V>(5);

  @Override
  public final boolean containsKey(Object key) {
    // The lookup uses the key's toString form, so a non-String key matches a stored string with
    // the same text, and a null key throws NullPointerException.
    final String s = key.toString();
    return map.containsKey(s.toLowerCase());
  }

  public final V putCaseInsensitive(String key, V value) {
    return map.put(key.toLowerCase(), value);
  }

  @Override
  public final V get(Object key) {
    final String s = key.toString();
    return map.get(s.toLowerCase());
  }

  @Override
  public final void clear() {
    map.clear();
  }

  @Override
  public final boolean containsValue(Object value) {
    return map.containsValue(value);
  }

  @Override
  public final Set<Entry<String, V>> entrySet() {
    return map.entrySet();
  }

  @Override
  public final boolean isEmpty() {
    return map.isEmpty();
  }

  @Override
  public final Set<String> keySet() {
    return map.keySet();
  }

  @Override
  public final V remove(Object key) {
    // A null key is passed on as null instead of being lower-cased.
    return map.remove(key == null ? null : key.toString().toLowerCase());
  }

  @Override
  public final int size() {
    return map.size();
  }

  @Override
  public final Collection<V> values() {
    return map.values();
  }

  @Override
  public final String toString() {
    return "Case insensitive map: " + map.toString();
  }

  @Override
  public final Object put(Object key, Object value) {
    // The raw put casts the key to String, so a non-String key fails with ClassCastException.
    return putCaseInsensitive((String) key, (V) value);
  }
}

package com.lorvoria.editlive.util.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Utility API for interacting with Maps (e.g. creating new mappings, updating existing mappings).
 *
 * 
 */
public class MapUtils {
  private MapUtils() {
  }

  /**
   * Adds a value to a map entry containing an ArrayList.  If there is not an entry already
   * in the map for the given key, then an ArrayList is created and associated with the key.
   *
   * <p>This is equivalent to the code below:
   *
   * <code>
   *   Collection values = (Collection) map.get(key);
   *   if (values == null) {
   *     values = new ArrayList();
   *     map.put(key,values);
   *   }
   *   values.add(value);
   * </code>
   *
   * @param key   The key to add the value under.
   * @param value The value to add
   * @param map   The mapping of keys to lists.
   */
  @SuppressWarnings({"unchecked"})
  public static void addToMapList(Object key, Object value, Map map) {
    // If the key already maps to something that is not a Collection, the cast throws
    // ClassCastException.
    Collection values = (Collection) map.get(key);
    if (values == null) {
      values = new ArrayList();
      map.put(key, values);
    }
    values.add(value);
  }

  /**
   * Adds a value to a map entry containing a HashSet. If there is not an entry already
   * in the map for the given key, then a HashSet is created and associated with the key.
   *
   * <p>This is equivalent to the code below:
   *
   * <code>
   *   Collection values = (Collection) map.get(key);
   *   if (values == null) {
   *     values = new HashSet();
   *     map.put(key,values);
   *   }
   *   values.add(value);
   * </code>
   *
   * @param key   The key to add the value under.
   * @param value The value to add
   * @param map   The mapping of keys to sets.
   */
  @SuppressWarnings({"unchecked"})
  public static void addToMapSet(Object key, Object value, Map map) {
    // A list is created only when the key is absent. If the key already maps to a list, the value
    // goes into that list, duplicates included.
    Collection values = (Collection) map.get(key);
    if (values == null) {
      values = new HashSet();
      map.put(key, values);
    }
    values.add(value);
  }


  /**
   * Removes the given value from the mapping.  The value is only removed if there exists
   * an entry with the given key.  Otherwise no exception will be thrown.
   * If the resulting collection is empty, the collection is removed.
   *
   * @param key The key which maps to a collection
   * @param value   The value to remove
   * @param map The mapping of keys to collections.
   */
  @SuppressWarnings({"unchecked"})
  public static void removeValue(Object key, Object value, Map map) {
    Collection values = (Collection) map.get(key);
    if (values != null) {
      // Only one occurrence is removed from a list. The key is dropped once its collection is
      // empty, so get returns null rather than an empty collection.
      values.remove(value);
      if (values.isEmpty()) {
        map.remove(key);
      }
    }
  }

  /**
   * Creates an object that can be used to map to whichever value is given depending
   * on the boolean value.  A new HashMap is created that maps Boolean.TRUE to trueValue
   * and Boolean.FALSE to falseValue.
   * 
   * @param trueValue the value to associate with Boolean.TRUE
   * @param falseValue the value to associate with Boolean.FALSE
   * @return the Map that, given true or false, will return the appropriate true or false
   * value.
   */
  public static Map createBooleanMap(Object trueValue, Object falseValue) {
    // Any key other than the two Booleans returns null. get(true) autoboxes to Boolean.TRUE.
    Map map = new HashMap();
    map.put(Boolean.TRUE, trueValue);
    map.put(Boolean.FALSE, falseValue);
    return map;
  }
}

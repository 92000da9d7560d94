/*
 * Wraps an EnumMap copied from a source map and exposes lookup, the values and a Function view of
 * lookup. The pairwise factory pairs the constants of two enums by declaration order, while mapOf
 * fills every key by applying a function to it. Both factories hand their map to the private
 * constructor, which copies it, so the caller's map is not kept.
 */
package com.lorvoria.collections.immutable;

import com.lorvoria.functional.function.Function;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class EnumMapping<K extends Enum<K>, V>
{
    private final EnumMap<K, V> map;
    
    private EnumMapping(Map<K, V> map) {
      // EnumMap's copy constructor throws IllegalArgumentException for an empty map that is not
      // itself an EnumMap, which is what mapOf passes when the key enum has no constants.
      this.map = new EnumMap<K, V>(map);
    }
    
    public V get(K key) {
      return map.get(key);
    }
    
    public Collection<V> values() {
      return map.values(); 
    }

    /**
     * mapper goes through get, so a key with no entry maps to null.
     */
    public final Function<K, V> mapper = new Function<K, V>() {
      @Override
      public V apply(K key) {
        return get(key);
      }
    };

    @SuppressWarnings("unchecked")
    public static <A extends Enum<A>, B extends Enum<B>> EnumMapping<A, B> pairwise(
            Class<A> keyClass, Class<B> valueClass) {
        EnumSet<A> keys = EnumSet.allOf(keyClass);
        EnumSet<B> values = EnumSet.allOf(valueClass);
        EnumMap<A, B> map = new EnumMap<A, B>(keyClass);
        Iterator<A> keyIter = keys.iterator();
        Iterator<B> valueIter = values.iterator();
        // Pairing stops at the shorter enum: keys A, B, C against values X, Y give A to X and B to
        // Y, leaving C unmapped so get(C) returns null.
        while (keyIter.hasNext() && valueIter.hasNext()) {
            map.put(keyIter.next(), valueIter.next());
        }
        return new EnumMapping<A, B>(map);
    }

    public static <A extends Enum<A>, B> EnumMapping<A, B> mapOf(Class<A> keyClass, Function<A, B> mapF) {
        EnumSet<A> keys = EnumSet.allOf(keyClass);
        final Map<A, B> map = new HashMap<A, B>();
        for (A key : keys) {
            map.put(key, mapF.apply(key));
        }
        return new EnumMapping<A, B>(map);
    }
}

/*
 * Helpers that read maps through Option2 and that build a HashMap from a list of pairs.
 */
package com.lorvoria.fn;

import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Maps {

    public static <K, V> Function<K, Option2<V>> lookupFunction(final Map<K, V> map) {
        return new Function<K, Option2<V>>() {
            public Option2<V> apply(K k) {
                return lookup(map, k);
            }
        };
    }

    public static <K, V> Option2<V> lookup(Map<K, V> map, K key) {
        // The code checks containsKey rather than testing get's result for null, so a key mapped
        // to null yields some(null) instead of none.
        if (map.containsKey(key)) {
            return Option2.some(map.get(key));
        } else {
            return Option2.none();
        }
    }

    public static <K, V> Map<K, V> fromPairs(List<Pair<K, V>> list) {
        Map<K, V> map = new HashMap<K, V>(list.size());
        // When keys repeat, the later pair overwrites the earlier one.
        for (Pair<K, V> p : list) {
            map.put(p.first, p.second);
        }
        return map;
    }
}

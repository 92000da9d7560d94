package com.lorvoria.editlive.util;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache which holds its values using {@link java.lang.ref.SoftReference}, so a value
 * may be gone (null) if the system has been required to free up resources.
 */
@SuppressWarnings({"JavaDoc"})
public final class SoftCache<K, V> {
    // Only the values are soft. A cleared value leaves its key in the map, so a present key does
    // not mean a usable value.
    private ConcurrentHashMap<K, SoftReference<V>> entries = new ConcurrentHashMap<K, SoftReference<V>>();

    /**
     * Add "obj" to the object cache with "key" as it's key
     */
    public final void put(K key, V obj) {
        // Replaces any earlier entry for the same key.
        entries.put(key, new SoftReference<V>(obj));
    }

    /**
     * Get the object with the given key from the object
     * cache - if it's contained in the cache.
     *
     * @param key Key for the object
     * @return The object keyed by "key" - null if the object is not contained in the cache.
     */
    public final V get(K key) {
        // Null comes back both for a missing key and for a value the garbage collector has
        // cleared. Callers must treat null as a miss and rebuild the value.
        if (entries.containsKey(key)) {
            return entries.get(key).get();
        }
        return null;
    }
}

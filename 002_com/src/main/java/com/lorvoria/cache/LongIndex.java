package com.lorvoria.cache;

/**
 * Marks a converter whose cached items are kept in the cache index that lasts longest.
 */
public interface LongIndex {
}

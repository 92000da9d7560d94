package com.lorvoria.cache;

/**
 * Something held in the cache, which may be used while its data is valid and not expired.
 */
public interface Cacheable {

    boolean isDataValid();

    boolean isExpired();
}

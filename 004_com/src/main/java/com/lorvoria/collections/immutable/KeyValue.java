package com.lorvoria.collections.immutable;

/**
 * An adapter representing a lazy key-value pair
 */
public interface KeyValue<K, V> {
  /**
   * k and v are methods so implementations can compute them on demand.
   */
  K k();
  V v();
}

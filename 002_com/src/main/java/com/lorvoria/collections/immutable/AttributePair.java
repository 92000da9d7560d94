/*
 * Holds a key and a value, both passed through NullChecks.checkNotNull when built, with equality
 * and hash code taken from both parts together, so two pairs built from equal parts behave as the
 * same entry in a set or map.
 */
package com.lorvoria.collections.immutable;

import com.lorvoria.editlive.util.core.NullChecks;

public final class AttributePair {
  private final Object key;
  private final Object value;

  private AttributePair(Object key, Object value) {
    NullChecks.checkNotNull(key);
    NullChecks.checkNotNull(value);
    this.key = key;
    this.value = value;
  }

  public static AttributePair of(Object key, Object value) {
    return new AttributePair(key, value);
  }

  public Object getKey() {
    return key;
  }

  public Object getValue() {
    return value;
  }

  // /CLOVER:OFF
  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AttributePair attr = (AttributePair)o;

    // Both sides must match by equals, so swapping key and value gives a different pair.
    return key.equals(attr.key) && value.equals(attr.value);
  }

  @Override
  public int hashCode() {
    int result = key.hashCode();
    // Example: a key hash of 1 and a value hash of 2 give 31 * 1 + 2 = 33.
    result = 31 * result + value.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "Attribute" + " key: " + key + ", Value: " + value;
  }
  // /CLOVER:ON
}

/*
 * Keeps, for each key, a list of every value put for it, so get returns the most recent one and
 * remove can uncover an earlier value.
 */
package com.lorvoria.editlive.java2.editor.attributelist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps multiple entries of the same key to a stack containing an instance of
 * each of the values set for this key.
 */
public final class AttributeValueMap {
  private final Map<Object, ArrayList<Object>> valuesByKey;

  public AttributeValueMap() {
    this.valuesByKey = new HashMap<Object, ArrayList<Object>>(0);
  }
  
  public final void put(final Object key, final Object value) {
    List<Object> values = valuesByKey.get(key);
    if (values == null) {
      final ArrayList<Object> created = new ArrayList<Object>();
      ensure(key, created);
      values = created;
    }
    values.add(value);
  }

  private void ensure(Object key, ArrayList<Object> list) {
    valuesByKey.put(key, list);
  }

  public final Object get(final Object key) {
    final ArrayList<Object> values = valuesByKey.get(key);
    if(values == null) return null;

    // The last element is the newest value. For example, after put(k,a) and put(k,b), get(k)
    // returns b; after remove(k,b), it returns a.
    return values.get(values.size() - 1);
  }

  public final void removeAll(Object key) {
    valuesByKey.remove(key);
  }

  public final void remove(Object key, Object value) {
    final List<Object> values = valuesByKey.get(key);

    if(values != null) {
      values.remove(value);
      // Dropping the emptied list keeps get from indexing an empty list, which would throw at
      // size() - 1.
      if(values.isEmpty()) valuesByKey.remove(key);
    }
  }
}

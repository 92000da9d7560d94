/*
 * Stores entries in a Hashtable with String keys lower-cased on put and get, so lookups ignore
 * case. The copying constructor goes through put, so keys copied from another map are folded too.
 */
package com.lorvoria.editlive.common;

import java.util.Hashtable;
import java.util.Map;

public class CaseInsensitiveMap extends Hashtable {
    public CaseInsensitiveMap() {
    }

    public CaseInsensitiveMap(Map map) {
        Object[] keys = map.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            put(keys[i], map.get(keys[i]));
        }
    }

    public Object put(Object key,
                      Object o2) {
        // Non-String keys pass through unchanged, and two String keys that differ only in case
        // overwrite one another.
        if (key instanceof String) key = ((String)key).toLowerCase();
        return super.put(key,
                         o2);
    }

    public Object get(Object key) {
        if (key instanceof String) key = ((String)key).toLowerCase();
        return super.get(key);
    }
}

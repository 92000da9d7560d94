package com.lorvoria.editlive.java2.editor.attributes.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every value added for an attribute, so that an attribute CAN be represented by multiple values.
 * The current value of an attribute is the last/most recent value that has been added.
 */
public final class DefaultScavenger implements Scavenger {

    final Map map = new HashMap();

    public void add(Object k, Object v) {
        List keyList = (List) map.get(k);
        if (keyList == null)
            keyList = addNewKey(k);
        // Duplicates are kept, and each one needs its own removal.
        keyList.add(v);
    }

    private List addNewKey(Object k) {
        List keyList = new ArrayList();
        map.put(k, keyList);
        return keyList;
    }

    public Object get(Object key) {
        List keyList = (List) map.get(key);
        if (keyList == null)
            return null;
        // Never -1, because a key's list is dropped from the map once it becomes empty.
        int last = keyList.size() - 1;
        return keyList.get(last);
    }

    public void remove(Object key) {
        map.remove(key);
    }

    public void remove(Object k, Object v) {
        List keyList = (List) map.get(k);
        if (keyList == null)
            return;
        if (keyList.contains(v))
            remove(k, v, keyList);
    }

    public boolean contains(Object key) {
        return map.containsKey(key);
    }

    private void remove(Object k, Object v, List keyList) {
        // Removes one occurrence, so earlier duplicates remain current.
        keyList.remove(v);
        if (keyList.isEmpty())
            map.remove(k);
    }
}

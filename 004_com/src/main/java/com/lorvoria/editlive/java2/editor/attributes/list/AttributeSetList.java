package com.lorvoria.editlive.java2.editor.attributes.list;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;

/***
 * An ordered list of attributes.
 * A few simplifications that are implied:
 * - This is a List. No fancy hashtable behind your back!
 * - get(key) returns a single object. Should you have conflicting values beneath the hood then
 * this is the responsibility of the developer rather than the responsibility within the list!
 */
public interface AttributeSetList {

    /**
     * Returns a new array, in the order the attributes were added.
     */
    Attr[] contents();

    void add(Object k, Object v);

    void remove(Object k, Object v);

    int size();

    boolean contains(Object key);

    /**
     * Returns one value even if the key was added several times.
     */
    Object get(Object key);

    boolean contains(Object key, Object value);

    void remove(Object k);
}

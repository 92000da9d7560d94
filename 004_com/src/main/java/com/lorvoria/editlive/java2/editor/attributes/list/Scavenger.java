package com.lorvoria.editlive.java2.editor.attributes.list;

/**
 * Provides a mechanism by which the users of this object can
 * - continuously add to an attribute
 * - remove values for an attribute.
 */
public interface Scavenger {

    /**
     * Used to reflect the most recent value.
     * If an attribute can describe itself multiple times, then the most recent value needs to be used.
     * It is OK to add duplicate values.
     * @param attribute The key of the attribute
     * @param object The entire resultant attribute
     */
    void add(Object attribute, Object object);

    /**
     * Discards every value for the key.
     */
    void remove(Object key);

    /**
     * Discards one occurrence, and the key goes once no values remain.
     */
    void remove(Object k, Object v);

    /**
     * Returns the latest value, or null if the key is absent.
     */
    Object get(Object key);

    boolean contains(Object key);

}

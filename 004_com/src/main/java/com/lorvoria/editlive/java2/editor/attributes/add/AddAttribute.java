package com.lorvoria.editlive.java2.editor.attributes.add;

/**
 * Adds a key-value attribute.
 */
public interface AddAttribute {
    /**
     * Each implementation decides how an existing entry for the key is handled.
     */
    void add(Object key, Object value);
}

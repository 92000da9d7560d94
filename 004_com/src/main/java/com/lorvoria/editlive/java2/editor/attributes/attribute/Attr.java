package com.lorvoria.editlive.java2.editor.attributes.attribute;

/**
 * Encapsulation of a key-value pair.
 */
public interface Attr {
    /**
     * k is the key and v the value; DefaultAttr rejects null for either.
     */
    public Object k();
    public Object v();
}

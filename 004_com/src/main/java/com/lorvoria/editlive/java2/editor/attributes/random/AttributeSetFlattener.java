package com.lorvoria.editlive.java2.editor.attributes.random;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/**
 * Given an attribute set, flattens and orders it into something that can
 * be used.
 */
public interface AttributeSetFlattener {

    /**
     * Retrieves a flattened attribute set. The contents of nested attribute
     * sets stored under inline tags are merged into the set held for that tag
     * in the result, after denulling that key.
     * @param a an attribute set item.
     * @return such above, where a contains the flattened representation
     * of the original input of a.
     */
    MutableAttributeSet ordered(AttributeSet a);
}

package com.lorvoria.editlive.java2.editor.attributes.list;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/**
 * Describes how to copy the attributes of an AttributeSet into, or remove them from, a MutableAttributeSet.
 */
public interface AttributeSets {

    void add(MutableAttributeSet inc, AttributeSet as);

    /**
     * Removes by key, whatever value the key holds.
     */
    void remove(MutableAttributeSet inc, AttributeSet as);
}

/*
 * Makes fresh SimpleAttributeSet instances that callers are free to change.
 */
package com.lorvoria.editlive.java2.editor.model.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * New attribute sets that the caller may change.
 */
public final class MutableAttributeSets {

    private MutableAttributeSets() {
    }

    public static MutableAttributeSet createDefault() {
        return new SimpleAttributeSet();
    }

    /**
     * Adding or removing attributes on the result leaves the given set unchanged.
     */
    public static MutableAttributeSet copyOf(final AttributeSet attributes) {
        return new SimpleAttributeSet(attributes);
    }
}

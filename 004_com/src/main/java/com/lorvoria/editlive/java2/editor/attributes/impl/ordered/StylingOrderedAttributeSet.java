package com.lorvoria.editlive.java2.editor.attributes.impl.ordered;

/**
 * Ordered attribute set that remembers the original value it was built from;
 * toString returns that value.
 */
public final class StylingOrderedAttributeSet extends OrderedAttributeSet {
    /**
     * Returned verbatim by toString, even after attributes are added or removed.
     */
    final String originalValue;

    public StylingOrderedAttributeSet(String originalValue) {
        this.originalValue = originalValue;
    }

    public String toString() {
        return originalValue;
    }
}

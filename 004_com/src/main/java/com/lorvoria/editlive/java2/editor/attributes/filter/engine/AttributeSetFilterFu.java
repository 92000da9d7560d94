/*
 * Declares an operation that builds an AttributeSet from another under a UnaryPredicate.
 */
package com.lorvoria.editlive.java2.editor.attributes.filter.engine;

import javax.swing.text.AttributeSet;

public interface AttributeSetFilterFu {
    
    public AttributeSet filter(AttributeSet a, UnaryPredicate p);
}

/*
 * Gives access to an underlying AttributeSet; ImmutableAttributeSet returns the set it wraps.
 */
package com.lorvoria.editlive.java2.editor.attributes.readonly;

import javax.swing.text.AttributeSet;

public interface AttributeSetSource {
    public AttributeSet getAttributes();
}

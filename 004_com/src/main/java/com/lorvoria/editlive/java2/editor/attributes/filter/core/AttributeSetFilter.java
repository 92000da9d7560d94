/*
 * Declares a single operation that turns one AttributeSet into another.
 */
package com.lorvoria.editlive.java2.editor.attributes.filter.core;

import javax.swing.text.AttributeSet;

public interface AttributeSetFilter {

    public AttributeSet filter(AttributeSet a);
}

/*
 * Declares a getter that returns an AttributeSet behind the implementing object.
 */
package com.lorvoria.editlive.java2.editor.attributes.immutable;

import javax.swing.text.AttributeSet;

public interface AsAccessor {

    public AttributeSet as();
}

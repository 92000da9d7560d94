/*
 * Declares making sure a MutableAttributeSet holds some value under a given key.
 */
package com.lorvoria.editlive.java2.editor.attributes.help;

import javax.swing.text.MutableAttributeSet;

public interface AttributeSetNulls {

    public void denull(MutableAttributeSet a, Object k);
}

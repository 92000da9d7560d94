/*
 * Declares adding one Attr key and value pair to a MutableAttributeSet.
 */
package com.lorvoria.editlive.java2.editor.attributes.help;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;

import javax.swing.text.MutableAttributeSet;

public interface AttributeHelper {

    public void add(MutableAttributeSet a, Attr attr);
}

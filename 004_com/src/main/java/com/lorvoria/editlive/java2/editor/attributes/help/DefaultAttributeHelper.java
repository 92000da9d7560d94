/*
 * Adds an Attr to a MutableAttributeSet by unpacking its key and value and passing them to
 * addAttribute.
 */
package com.lorvoria.editlive.java2.editor.attributes.help;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;

import javax.swing.text.MutableAttributeSet;

public final class DefaultAttributeHelper implements AttributeHelper {

    public void add(final MutableAttributeSet a, final Attr attr) {
        final Object k = attr.k();
        final Object v = attr.v();
        
        a.addAttribute(k, v);
    }
}

/*
 * Copies the attributes of one AttributeSet into a MutableAttributeSet, or strips them out of it,
 * by walking the Attr array that contents.deep returns. Adding passes each key and value to
 * addAttribute in array order. Removing drops each key from the target, whatever value the target
 * holds for it.
 */
package com.lorvoria.editlive.java2.editor.attributes.list;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.contents.AttributeSetContents;
import com.lorvoria.editlive.java2.editor.attributes.contents.DefaultAttributeSetContents;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class DefaultAttributeSets implements AttributeSets {

    private final AttributeSetContents contents = new DefaultAttributeSetContents();

    public void add(MutableAttributeSet inc, AttributeSet as) {
        Attr[] attrs = contents.deep(as);
        for (int i = 0; i < attrs.length; i++) {
            Attr attr = attrs[i];
            add(inc, attr);
        }
    }

    public void remove(MutableAttributeSet inc, AttributeSet as) {
        Attr[] attrs = contents.deep(as);
        for (int i = 0; i < attrs.length; i++) {
            Attr attr = attrs[i];
            remove(inc, attr);
        }
    }

    private void add(MutableAttributeSet inc, Attr attr) {
        Object k = attr.k();
        Object v = attr.v();
        inc.addAttribute(k, v);
    }

    /**
     * Only the key is used, so a target attribute is removed even when its value differs from the
     * one in the source set.
     */
    private void remove(MutableAttributeSet inc, Attr attr) {
        Object k = attr.k();
        inc.removeAttribute(k);
    }
}

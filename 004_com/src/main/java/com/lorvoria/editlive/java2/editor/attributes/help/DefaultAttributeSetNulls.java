/*
 * Makes sure a MutableAttributeSet defines a key by storing a new ordered set from the factory
 * under that key when it is absent.
 */
package com.lorvoria.editlive.java2.editor.attributes.help;

import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;

import javax.swing.text.MutableAttributeSet;

public final class DefaultAttributeSetNulls implements AttributeSetNulls {

    final AttributeSetFactory asf = new DefaultAttributeSetFactory();
    
    public void denull(final MutableAttributeSet a, final Object k) {
        // A key that is already defined is left as it is, so calling this twice adds only one
        // nested set.
        if (!a.isDefined(k)) {
            final MutableAttributeSet nested = asf.ordered();    

            a.addAttribute(k, nested);
        }
    }
}

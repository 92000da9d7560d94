/*
 * Copies an attribute set into a fresh mutable set that DefaultAttributeSetFactory makes for it,
 * turning each StyleConstants pair into its CSS form through StyleConstantPairResolver. If a key
 * maps but its value cannot be converted, the whole copy throws.
 */
package com.lorvoria.editlive.java2.editor.attributes.filter;

import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.collections.immutable.AttributePair;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

import static com.lorvoria.editlive.java2.editor.attributes.css.AttributePairs.toPairs;
import static com.lorvoria.editlive.java2.editor.attributes.convert.StyleConstantPairResolver.resolve;

public final class AttributeCopier {


    // ====================================================================
    // Publics
    // ====================================================================

    public static AttributeSet copy(AttributeSet set) {
        MutableAttributeSet attrs = DefaultAttributeSetFactory.instance().empty(set);
        for (AttributePair pair : toPairs(set)) {
            // The cast is needed because resolve returns Object; the result is either the same
            // pair or a new one.
            pair = (AttributePair) resolve(pair);
            attrs.addAttribute(pair.getKey(), pair.getValue());
        }
        return attrs;
    }
}

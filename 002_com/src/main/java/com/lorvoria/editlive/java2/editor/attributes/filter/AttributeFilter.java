/*
 * Builds a new mutable set, made by DefaultAttributeSetFactory for the input, holding only the
 * pairs whose key passes the predicate. Values are carried over unchanged, and the input is never
 * modified.
 */
package com.lorvoria.editlive.java2.editor.attributes.filter;

import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.collections.immutable.AttributePair;
import com.lorvoria.functional.function.Function;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

import static com.lorvoria.editlive.java2.editor.attributes.css.AttributePairs.toPairs;

public final class AttributeFilter {

    public static MutableAttributeSet filter(AttributeSet that, Function<Object, Boolean> predicate) {
        MutableAttributeSet attributeSet = DefaultAttributeSetFactory.instance().empty(that);
        for (AttributePair attributePair : toPairs(that)) {
            Object key = attributePair.getKey();
            // The Boolean result is unboxed here, so a predicate that returns null throws
            // NullPointerException.
            if (predicate.apply(key)) {
                attributeSet.addAttribute(key, attributePair.getValue());
            }
        }
        return attributeSet;
    }
}

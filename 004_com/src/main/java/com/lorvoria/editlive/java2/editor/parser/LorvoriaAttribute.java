/*
 * Holds attribute names used as plain string keys, and reads contenteditable from an AttributeSet
 * wrapped with Optional.fromNullable rather than as a bare value.
 */
package com.lorvoria.editlive.java2.editor.parser;

import com.lorvoria.collections.immutable.Optional;

import javax.swing.text.AttributeSet;

public class LorvoriaAttribute {
    public static final String TABINDEX = "tabindex";
    public static final String CONTENTEDITABLE = "contenteditable";
    public static final String HEADERS = "headers";

    private LorvoriaAttribute() {}

    public static Optional<Object> getContentEditableAttr(final AttributeSet attr) {
        return Optional.fromNullable(attr.getAttribute(CONTENTEDITABLE));
    }
}

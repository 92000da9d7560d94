/*
 * Returns true only when k is a CSS attribute defined directly in the set stored under SPAN in s.
 * isDefined does not look through resolving parents, and a non-set value under SPAN throws
 * ClassCastException.
 */
package com.lorvoria.editlive.java2.editor.attributes.tag;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Uses only SPAN decls.
 */
public final class DefaultSpanner implements Spanner {

    private static final HTML.Tag SPAN = HTML.Tag.SPAN;

    public boolean contains(AttributeSet s, Object k) {
        boolean r = false;
        if (k instanceof CSS.Attribute && s.isDefined(SPAN)) {
            AttributeSet a = (AttributeSet) s.getAttribute(SPAN);
            r = a.isDefined(k);
        }
        return r;
    }
}

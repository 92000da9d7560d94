/*
 * Accepts an object only if it is an HTML.Tag, so null and every other type are rejected.
 */
package com.lorvoria.editlive.java2.editor.attributes.filter.factory;

import com.lorvoria.editlive.java2.editor.attributes.filter.engine.UnaryPredicate;

import javax.swing.text.html.HTML;

public final class TagsOnlyUnaryPredicate implements UnaryPredicate {

    public boolean accept(final Object o) {
        return o instanceof HTML.Tag;
    }
}

/*
 * Gives read access to the CSS attributes in a view's literal attributes, returning each value in
 * its string form, or null when the attribute is not set.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.editlive.java2.editor.attributes.css.literal.LiteralAttributes;
import com.lorvoria.editlive.view.LiteralAttributeSet;

import javax.swing.text.html.CSS;

final class ViewAttributeSet implements LiteralAttributeSet {

    private LiteralAttributes attributes;

    ViewAttributeSet(LiteralAttributes attributes) {
        this.attributes = attributes;
    }

    public String getAttribute(CSS.Attribute attribute) {
        Object val = attributes.getValue(attribute);
        if (val == null) return null;
        return val.toString();
    }

}

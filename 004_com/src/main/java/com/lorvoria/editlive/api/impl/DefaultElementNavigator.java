/*
 * Moves from one fixed element to its previous sibling or to an ancestor with a given tag, handing
 * both lookups to ElementUtils.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.model.ElementNavigator;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class DefaultElementNavigator implements ElementNavigator {

    private final Element element;

    public DefaultElementNavigator(Element element) {
        this.element = element;
    }

    public Element getPreviousSibling() {
        return ElementUtils.getPreviousSibling(element);
    }

    public Element getAncestorWithTag(HTML.Tag tag) {
        // ElementUtils takes the tag first and the element second.
        return ElementUtils.getAncestorWithTag(tag, element);
    }
}

/*
 * Moves from one fixed element to its previous sibling or to its nearest ancestor with a given
 * tag, delegating both walks to EditLiveUtils and keeping no state but the starting element.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.model.ElementNavigator;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class HtmlElementNavigator implements ElementNavigator {
    private final Element element;
    
    public HtmlElementNavigator(Element element) {
        this.element = element;
        
    }
    
    public Element getPreviousSibling() {
        return EditLiveUtils.getPreviousSibling(element);
    }

    public Element getAncestorWithTag(HTML.Tag tag) {
        return EditLiveUtils.getAncestorWithTag(tag, element);
    }
}

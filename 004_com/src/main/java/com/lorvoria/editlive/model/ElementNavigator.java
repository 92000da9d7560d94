package com.lorvoria.editlive.model;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Moves from one element of the document to those around it.
 */
public interface ElementNavigator {

    /**
     * The element before this one under the same parent, or null.
     */
    Element getPreviousSibling();

    /**
     * The nearest element above this one with the tag, or null.
     */
    Element getAncestorWithTag(HTML.Tag tag);
}

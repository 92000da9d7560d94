/*
 * Builds the chain of elements from the character element at a position up to the HTML root,
 * stored root first, and returns the entry at the requested depth. A null placeholder is placed
 * just above any element that ECaret.requiresSynthP reports, and a depth landing on one returns
 * the element beneath it.
 */
package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.editlive.common.ElementUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class ElementFinder {

    public Element getElementAt(HTMLDocument doc, int pos, Position.Bias bias, int depth) {
        int newPos = pos;
        int newDepth = depth;
        // Backward bias ties the position to the preceding character, so pos 10 with Backward
        // reads the element at 9.
        if (bias == Position.Bias.Backward) {
            newPos -= 1;
        }

        Element el = doc.getCharacterElement(newPos);
        List elements = new ArrayList();
        // Prepending keeps the list ordered root first; the loop also ends when the parent chain
        // runs out before an HTML tag.
        while (el != null && ! ElementUtils.isTag(el, HTML.Tag.HTML)) {
            elements.add(0, el);
            if (ECaret.requiresSynthP(el)) {
                elements.add(0, null);
            }
            el = el.getParentElement();
        }
        if (el != null) {
            elements.add(0, el);
        }

        // With 4 entries, a depth of Integer.MAX_VALUE becomes 3, the deepest element.
        if (newDepth >= elements.size()) {
            // Using 'depth = Integer.MAX_VALUE' should return the max depth
            newDepth = elements.size() - 1;
        }
        return getElementAtDepth(newDepth, elements);
    }

    /**
     * Returns the element at the given depth, or the next first available element
     * if one exists
     */
    private Element getElementAtDepth(int depth, List elements) {
        Element element = (Element) elements.get(depth);
        // A null is a synthetic placeholder, always directly followed by its real element, so
        // depth + 1 stays in range.
        if (element == null) {
            element = (Element) elements.get(depth + 1);
        }
        return element;
    }

}

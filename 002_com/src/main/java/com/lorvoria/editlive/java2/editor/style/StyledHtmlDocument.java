package com.lorvoria.editlive.java2.editor.style;

import com.lorvoria.editlive.java2.editor.attributes.copy.AttributeDeepCopy;
import com.lorvoria.editlive.java2.editor.direction.TextDirection;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * An HTMLDocument which adjusts the attributes of new elements before they are created.
 */
public class StyledHtmlDocument extends HTMLDocument {
    public StyledHtmlDocument(final StyleSheet styles) {
        super(styles);
    }

    @Override
    public final Element createBranchElement(final Element parent, final AttributeSet a) {
        // The element is created with the attributes returned by TextDirection.withDirection for
        // its parent, not with the caller's attributes as given.
        return super.createBranchElement(parent, TextDirection.withDirection(parent, a));
    }

    /**
     * Override to add a deep copy of a.
     */
    @Override
    public final Element createLeafElement(final Element parent, final AttributeSet a, final int start, final int end) {
        // The leaf gets a deep copy, so later changes to the caller's set do not reach the
        // element. Null is passed on unchanged.
        return super.createLeafElement(parent, a == null ? null : AttributeDeepCopy.deepCopy(a), start, end);
    }
}

/*
 * Inserts a plain string with an attribute set at a start offset, its span running from that
 * offset for the string's length. Normally it calls the document's insertString. When the offset
 * is one past the document end, it builds a new paragraph holding the text with an element spec
 * rules engine and then removes the last body element.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.attributes.AttributeFactory;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.elementspec.ElementSpecRulesEngine;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/** An insertion of a String. */
public final class InsertStringOperation extends SpanOperation {
    private final MutableAttributeSet attributes;
    private final String text;

    /**
     * Creates an InsertOperation inseting str at offset.
     */
    public static InsertStringOperation create(int offset, String str) {
        // Uses an empty attribute set.
        return new InsertStringOperation(offset, new AttributeSetImpl(), str);
    }

    /**
     * Creates an InsertOperation inseting str at offset.
     */
    public InsertStringOperation(int offset, AttributeSet atts, String str) {
        setStartAffectedRange(offset);
        attributes = AttributeFactory.AttributeCopier.copy(atts);
        text = str;
        // A length, not an end: setEndAffectedRange adds it to the start, so offset 5 and "abc"
        // give an end of 8.
        setEndAffectedRange(text.length());
    }

    public static InsertStringOperation create(int offset, AttributeSet atts, String str) {
        return new InsertStringOperation(offset, atts, str);
    }
    
    @Override
    public final boolean apply(EditorDocument doc) throws BadLocationException {
        setApplied(true);
        
        // An offset equal to length + 1 lies past the final character, and insertString is not
        // used for this case.
        if (getStartAffectedRange() == doc.getLength() + 1) {
            int offset = doc.getLength();
            int depth = doc.getParagraphDepth(offset);
            final ElementSpecRulesEngine rules = new ElementSpecRulesEngine(doc, depth, 0);
            // The sequence adjusts to the paragraph depth at the end, closes the current P, adds
            // the text as content, closes a block P, then flushes the specs at the old end offset.
            rules.adjustDepth(offset);
            rules.handleEndTag(HTML.Tag.P, new AttributeSetImpl());
            rules.insertContent(attributes, text.toCharArray(), 0, text.length(), false);
            rules.endBlockTag(HTML.Tag.P);
            rules.flush(offset, false, false);
            // After the flush, the last child of the body element is passed to
            // removeAtDocumentEnd.
            final Element body = ElementUtils.getBody(doc);
            final Element element = body.getElement(body.getElementCount() - 1);
            doc.removeAtDocumentEnd(element);
        } else {
            doc.insertString(getStartAffectedRange(), text, attributes);
        }
        return true;
    }

    @Override
    public final String toString() {
        return "InsertStringOperation(" + getStartAffectedRange() + ", " + getEndAffectedRange() + ')';
    }

    public final String getText() { return text; }
}

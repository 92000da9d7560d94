/*
 * Records a text insertion (offset, attributes, content) and applies it to the document. The
 * constructor sets the start before the length, because the end offset kept by the parent is
 * computed from the start, so offset 5 with content "abc" gives range 5 to 8. doOperation either
 * inserts the string directly or, when the start is one past the document's end, builds a new
 * paragraph through the rules engine and then removes the body's last element.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public class InsertStringOperation extends InsertOperation {

    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();
    
    private final MutableAttributeSet _inputAttributes;
    private final String _content;

    public InsertStringOperation(int offset, AttributeSet inputAttributes, String content, XMLConfig config) {
        super(config);

        setStartAffectedRange(offset);
        _inputAttributes = asf.clone(inputAttributes);
        _content = content;
        // Must follow setStartAffectedRange, since the end is the current start plus this length.
        setAffectedLength(_content.length());
    }

    public boolean doOperation(LorvoriaHTMLDocument _document) throws BadLocationException {
        setApplied(true);
        // For example, a document of length 10 with a start of 11 takes this branch.
        if (getStartAffectedRange() == _document.getLength() + 1) {
            // There is no \n at the end of the document
            int insertAt = _document.getLength();
            int popDepth = _document.getDepthFromBody(insertAt);
            // Pops from the insertion point's depth below the body, with no pushes, so the
            // paragraph opens at the top level.
            ElementSpecRulesEngine engine =
                    new ElementSpecRulesEngine(_document, popDepth, 0);
            engine.generateSpecsForPopAndPush(insertAt);

            // Write a new "p" element as they should be at the top level
            engine.openTag(HTML.Tag.P, asf.ordered());

            // Write the text
            engine.insertText(_inputAttributes, _content.toCharArray(), 0, _content.length(), false);

            engine.closeTag(HTML.Tag.P);

            engine.flush(insertAt, false, false, false);

            // Remove the last element of the body left at the end of the document
            Element body = ElementUtils.getBodyElement(_document);
            Element lastElement = body.getElement(body.getElementCount() - 1);
            _document.removeElementAtEndOfDocument(lastElement);
        } else {
            // The ordinary case: the offset lies inside the current content.
            _document.insertString(getStartAffectedRange(), _content, _inputAttributes);
        }
        // Both branches report a change.
        return true;
    }

    public String toString() {
        return "InsertStringOperation("
                + getStartAffectedRange()
                + ", "
                + getEndAffectedRange()
                + ')';
    }


    public String getContent() {
        return _content;
    }

    public MutableAttributeSet getInputAttributes() {
        return _inputAttributes;
    }
}

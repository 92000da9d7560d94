/*
 * Remembers one paragraph element between edits. Any insert, remove or attribute change in the
 * document clears it, so getLastTemporaryParagraph returns only an element set since the last
 * change.
 */
package com.lorvoria.editlive.java2.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Element;

public class TemporaryParagraphListener implements DocumentListener {
    private Element _lastTemporaryParagraph;

    public void changedUpdate(DocumentEvent e) {
        _lastTemporaryParagraph = null;
    }

    public void insertUpdate(DocumentEvent e) {
        _lastTemporaryParagraph = null;
    }

    public void removeUpdate(DocumentEvent e) {
        _lastTemporaryParagraph = null;
    }

    public Element getLastTemporaryParagraph() {
        return _lastTemporaryParagraph;
    }

    public void setLastTemporaryParagraph(Element element) {
        _lastTemporaryParagraph = element;
    }
}

package com.lorvoria.components.widgets;

import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * The editor's text area over a given document; a null document gives a new plain one.
 */
public class TextArea extends JTextArea {
    public TextArea(Document document, int columns, int rows) {
        super(document, null, rows, columns);
    }
}

package com.lorvoria.components.widgets;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * The editor's text field over a given document; a null document gives a new plain one.
 */
public class TextField extends JTextField {
    public TextField(Document document, String text, int columns) {
        super(document, text, columns);
    }
}

package com.lorvoria.editlive.java2.editor.base;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * The HTML document the editor's own document builds on.
 */
public class BaseHtmlDocument extends HTMLDocument {
    public BaseHtmlDocument(StyleSheet styles) {
        super(styles);
    }
}

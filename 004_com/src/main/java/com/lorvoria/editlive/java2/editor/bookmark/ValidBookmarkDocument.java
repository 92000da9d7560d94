/*
 * Filters every insertion into the document, so typing or pasting keeps only characters that
 * BookmarkUtils accepts in bookmark names, dropping spaces and all other characters.
 */
package com.lorvoria.editlive.java2.editor.bookmark;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Only allows valid bookmark names with no spaces.
 */
public class ValidBookmarkDocument extends PlainDocument {

    private static final long serialVersionUID = -3772280176755292776L;

    public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException{
        text = BookmarkUtils.getValidBookmarkName(text);
        super.insertString(offs, text, attributes);
    }
}

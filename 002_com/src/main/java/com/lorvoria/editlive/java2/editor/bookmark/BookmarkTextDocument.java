package com.lorvoria.editlive.java2.editor.bookmark;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Checks for (and doesn't allow) invalid characters ('"#) to be inserted in the bookmark name text field.
 */
public final class BookmarkTextDocument extends PlainDocument {
    @Override
    public final void insertString(final int offset, final String str, final AttributeSet a) throws BadLocationException {
        // Typed text, pasted text and setText all pass through here, so the field never holds '#',
        // '"' or '\''.
        super.insertString(offset, BookmarkUtils.stripInvalidChars(str), a);
    }
}

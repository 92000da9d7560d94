/*
 * Limits a text document's content to six hex digits. Each insertion drops the non-hex characters
 * and is then cut down to the room still left. Whatever remains goes in at the requested offset,
 * so pasted or typed text is trimmed rather than refused outright.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.editlive.util.core.StringUtils;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * {@link com.lorvoria.editlive.common.HexNumberDocument} only allows
 * input to match six-digit HTML color values.  The input will be filtered.
 */
public class HexNumberDocument extends PlainDocument
{
    private static final int HTML_COLOR_LENGTH = 6;
    private static final long serialVersionUID = -241524980135225794L;

    public void insertString(int offs, String text, AttributeSet attributes) {
        // This is the room left under the limit. With 4 characters already present, at most 2 more
        // may go in, and with 6 present, none.
        int maxInsert = HTML_COLOR_LENGTH - getLength();
        String output = StringUtils.removeAllNonHexDigits(text);
        String stringToInsert = StringUtils.limitLength(output, maxInsert);
        tryInsert(offs, attributes, stringToInsert);
    }

    private void tryInsert(int offs, AttributeSet attributes, String stringToInsert) {
        try {
            super.insertString(offs, stringToInsert, attributes);
        } catch (BadLocationException e) {
            // Invalid offsets are silently ignored.
        }
    }
}

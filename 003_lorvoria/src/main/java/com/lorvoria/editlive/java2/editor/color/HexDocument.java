/*
 * Keeps a text field's content to at most six hexadecimal digits by stripping other characters
 * from each insertion and cutting it to the room left.
 */
package com.lorvoria.editlive.java2.editor.color;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class HexDocument extends PlainDocument {
    private static final Pattern HEX_FILTER = Pattern.compile("[^0-9A-Fa-f]");

    public void insertString(int offs, String str, AttributeSet a) {
        // build a string of hex characters from that string
        final int remain = 6 - getLength();
        // With four digits already present, pasting "#a1-b2c" filters to "a1b2c", and only "a1" is
        // inserted.
        final String regex = HEX_FILTER.matcher(str).replaceAll("");
        try {
            super.insertString(offs, regex.length() <= remain ? regex : regex.substring(0, remain), a);
        } catch (BadLocationException e) {
            // ignore
        }
    }
}

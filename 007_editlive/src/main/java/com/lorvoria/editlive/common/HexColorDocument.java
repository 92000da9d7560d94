package com.lorvoria.editlive.common;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text model for a hex colour field of at most six characters.
 */
public class HexColorDocument extends PlainDocument {
    /**
     * This method only allows hex digits to pass through to the
     * text area
     */
    public void insertString(int i, String string, AttributeSet attributeSet) {
        // The whole document is capped at 6 characters. With 4 already present, only the first 2
        // accepted characters of the insert are kept. Characters outside Character.isDigit, a-f
        // and A-F are skipped and do not count.
        String newString;
        char chars[] = string.toCharArray();
        char cleanChars[] = new char[chars.length];
        int cleanLength = 0;

        // only add up to 6 chars
        int numToAdd = 6 - getLength();

        // compile list of valid chars
        for (int j = 0; j < cleanChars.length && cleanLength < numToAdd; j++) {
            if (Character.isDigit(chars[j]) || isHexDigit(chars[j])) {
                cleanChars[cleanLength++] = chars[j];
            }
        }

        // insert
        try {
            newString = new String(cleanChars, 0, cleanLength);
            super.insertString(i, newString, attributeSet);
        } catch (BadLocationException ex) {
        }
    }

    private boolean isHexDigit(char c) {
        if (c >= 'a' && c <= 'f') {
            return true;
        }
        if (c >= 'A' && c <= 'F') {
            return true;
        }
        return false;
    }
}

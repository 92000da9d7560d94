package com.lorvoria.editlive.common;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

// Document to handle integers *only*
public class DigitDocument extends PlainDocument {
    /**
     * This method only allows digits to pass through to the document
     * @param i int The offset within the document to place the string
     * @param string The string to enter
     * @param attributeSet The attributes to apply to the text
     */
    public void insertString (final int i,
                              final String string,
                              final AttributeSet attributeSet) {
        // Keeps only characters that Character.isDigit accepts, in their original order, so "a1b2"
        // is inserted as "12". A string with no digits still reaches the superclass as an empty
        // insert.
        String newString;
        char chars[] = string.toCharArray();
        char cleanChars[] = new char[chars.length];
        int cleanLength = 0;

        // compile list of valid chars
        for (int j = 0; j < cleanChars.length; j++) if (Character.isDigit(chars[j])) cleanChars[cleanLength++] = chars[j];

        // insert
        try {
            newString = new String(cleanChars, 0, cleanLength);
            super.insertString(i, newString, attributeSet);
        } catch(BadLocationException ex) { }
    }

}

/*
 * Each string handed to insertString, whether typed or pasted, is cut down to its letters before
 * PlainDocument stores it, so the field can never hold a digit or a space.
 */
package com.lorvoria.editlive.java2.editor.lists;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A PlainDocument that keeps only letters, for the start value of an alphabetic list.
 */
public class LetterDocument extends PlainDocument {

    public void insertString(int offset, String string, AttributeSet attributes) throws BadLocationException {
        // A null string is dropped before the loop reads its length.
        if (string == null) {
            return;
        }
        StringBuffer letters = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            if (Character.isLetter(string.charAt(i))) {
                letters.append(string.charAt(i));
            }
        }
        // Pasting "a1b2" stores "ab"; Character.isLetter also keeps letters outside ASCII such as
        // "é", and a string with no letters inserts nothing.
        super.insertString(offset, letters.toString(), attributes);
    }
}

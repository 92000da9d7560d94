package com.lorvoria.editlive.util.view;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that takes digits only; other typed or pasted text is dropped.
 */
public class NumericDocument extends PlainDocument
{
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {
        if (str != null && str.matches("[0-9]*"))
        {
            super.insertString(offs, str, a);
        }
    }
}

/*
 * A text document that keeps an insertion only if the whole text still parses with
 * ListTypeConverter.convertFromRoman afterwards. The parse ignores case, so upper-case letters are
 * accepted and stored as typed, and removals are not checked.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class RomanNumeralDocument extends PlainDocument
{
    private static final Log log = LogFactory.getLog(RomanNumeralDocument.class);
    private static final long serialVersionUID = 8190058574889110384L;

    public void insertString(final int offs, final String str, final AttributeSet a) throws BadLocationException
    {
        // The candidate text is built by splicing str in at offs, so the check sees the resulting
        // text rather than the typed piece alone.
        final String currVal = this.getText(0, this.getLength());
        final String newVal = new StringBuffer().append(currVal.substring(0,offs))
                .append(str)
                .append(currVal.substring(offs))
                .toString();
    
        try
        {
            ListTypeConverter.convertFromRoman(newVal);
            super.insertString(offs, str, a);
        }
        catch (IllegalArgumentException e)
        {
            // A rejected insertion is dropped and only logged, which leaves the text unchanged.
            log.debug("Invalid roman numeral.");
        }
    }
}

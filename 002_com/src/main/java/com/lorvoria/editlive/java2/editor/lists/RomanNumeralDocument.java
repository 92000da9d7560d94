/*
 * Document that accepts an insertion only when the whole resulting text still passes
 * Numerals.parseRoman. A rejected insertion is dropped, leaving only a debug log entry.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.numerals.Numerals;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class RomanNumeralDocument extends PlainDocument {

  private static final Log logger = LogFactory.getLog(RomanNumeralDocument.class);

  @Override
  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
    String currentText = getText(0, getLength());
    String beforeOffset = currentText.substring(0, offs);
    String afterOffset = currentText.substring(offs);
    // The check runs on the full proposed text, not just the inserted piece, so inserting at
    // offset 0 validates the new prefix together with the existing text.
    String proposedText = beforeOffset + str + afterOffset;
    try {
      Numerals.parseRoman(proposedText);
      super.insertString(offs, str, a);
    }
    catch (IllegalArgumentException e) {
      logger.debug("Invalid roman numeral.");
      return;
    }
  }

}

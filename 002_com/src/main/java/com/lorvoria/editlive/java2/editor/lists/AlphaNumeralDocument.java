package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.numerals.Numerals;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The document of a list's start field when the list counts in letters: only text that reads as
 * a letter number (a, b, ..., z, aa, ...) is let in.
 */
public class AlphaNumeralDocument extends PlainDocument {

  private static final Log logger = LogFactory.getLog(AlphaNumeralDocument.class);

  @Override
  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
    String currentText = getText(0, getLength());
    String proposedText = currentText.substring(0, offs) + str + currentText.substring(offs);
    try {
      Numerals.parseAlpha(proposedText);
      super.insertString(offs, str, a);
    }
    catch (IllegalArgumentException e) {
      logger.debug("Invalid alphabetic numeral.");
    }
  }

}

package com.lorvoria.editlive.java2.editor.lists;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that takes Roman numeral letters only (i, v, x, l, c, d, m in either case).
 */
final class RomanDocument extends PlainDocument {
  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
    if (str != null && str.matches("[ivxlcdmIVXLCDM]*")) {
      super.insertString(offs, str, a);
    }
  }
}

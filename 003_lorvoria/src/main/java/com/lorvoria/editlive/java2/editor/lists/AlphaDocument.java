package com.lorvoria.editlive.java2.editor.lists;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that takes letters only; other typed or pasted text is dropped.
 */
final class AlphaDocument extends PlainDocument {
  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
    if (str != null && str.matches("[a-zA-Z]*")) {
      super.insertString(offs, str, a);
    }
  }
}

/*
 * Swing document that keeps only the digits, and optionally the dots, of each inserted string.
 */
package com.lorvoria.editlive.common;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A PlainDocument that strips non whole numbers (except for the decimal place)
 */
public class WholeNumberDocument extends PlainDocument {
  private final boolean _allowDecimal;
  private static final long serialVersionUID = -8985184839374219393L;

  public WholeNumberDocument() {
    this(false);
  }

  public WholeNumberDocument(boolean allowDecimal) {
    _allowDecimal = allowDecimal;
  }

  /**
   * Null input is ignored, and a BadLocationException is swallowed, so a bad offset inserts
   * nothing.
   */
  public void insertString(int offset, String string, AttributeSet attributes) {
    if (string == null) {
      return;
    }

    char[] source = string.toCharArray();
    char[] result = new char[source.length];

    int j = 0;
    for (int i = 0; i < result.length; i++) {
      boolean isDecimal = source[i] == '.';

      // With decimals off, the first '.' ends the scan: "12.5" inserts "12". With decimals on,
      // every '.' is kept, and Character.isDigit also accepts non-ASCII digits.
      if (isDecimal && !_allowDecimal) {
        break;
      }

      if (Character.isDigit(source[i]) || isDecimal) {
        result[j++] = source[i];
      }
    }

    try {
      super.insertString(offset, new String(result, 0, j), attributes);
    } catch (BadLocationException ignored) {
    }
  }
}

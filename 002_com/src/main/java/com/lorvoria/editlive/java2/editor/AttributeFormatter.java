package com.lorvoria.editlive.java2.editor;

import java.text.Normalizer;

/**
 * Text helpers of the editor's import code. Only what its callers use is here.
 */
public final class AttributeFormatter {

  private AttributeFormatter() {
  }

  /**
   * Unicode-normalizes length chars of text from start: compatibility picks the compatibility
   * forms (NFKC/NFKD), decompose the decomposed ones (NFD/NFKD); both false gives NFC. Returns
   * null when the text is already in that form, so the caller keeps its own copy.
   */
  public static char[] normalize(final char[] text, final int start, final int length,
                                 final boolean compatibility, final boolean decompose) {
    final Normalizer.Form form = compatibility
        ? (decompose ? Normalizer.Form.NFKD : Normalizer.Form.NFKC)
        : (decompose ? Normalizer.Form.NFD : Normalizer.Form.NFC);
    final String s = new String(text, start, length);
    return Normalizer.isNormalized(s, form) ? null : Normalizer.normalize(s, form).toCharArray();
  }
}

/*
 * Classifies a whole file name, ignoring case: "Correct.TLX" is AUTO_CORRECT, "exclude.tlx" is
 * EXCLUDE, and anything else is NORMAL.
 */
package com.lorvoria.spellcheck.dictionary;

public enum ListType2 {
  AUTO_CORRECT, EXCLUDE, NORMAL;

  public static ListType2 fromFileName(String fileName) {
    return
      "correct.tlx".equalsIgnoreCase(fileName) ?
              AUTO_CORRECT :
              "exclude.tlx".equalsIgnoreCase(fileName) ?
                      EXCLUDE :
                      NORMAL;
  }
}

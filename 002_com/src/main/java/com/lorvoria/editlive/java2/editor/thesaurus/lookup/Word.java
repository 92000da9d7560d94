package com.lorvoria.editlive.java2.editor.thesaurus.lookup;

/**
 * Model of a word which may be looked up to find it's alternative meanings or found as an
 * alternative sense of another word.
 */
public final class Word {

  /** True if we're look this up, false if we've found it. */
  private final boolean lookup;

  /**
   * Text of this word, may be of the form "word (for)"
   */
  private final String text;

  /**
   * Constructs a new <code>Word</code> for the specified text.
   *
   * @param text the text of the word.
   * @param lookup indicates whether we're looking this up (true) or found it (false).
   */
  public Word(String text, boolean lookup) {
    this.lookup = lookup;
    this.text = text;
  }


  /**
   * Returns whether we're looking this up.
   * @return whether we're looking this up.
   */
  public final boolean isLookup() {
    return lookup;
  }

  public final boolean isMissing() {
    if(text == null){
      return true;
    }
    return false;
  }

  public final String toString() {
    return text;
  }

  /**
   * Returns the word part of this 'for'.
   *
   * @return the word part of this 'for'.
   */
  public final String getWord() {
    // A '(' at index 0 is not treated as a separator. For example, "run (move)" gives the word
    // "run" and the sense "move".
    if (text.indexOf('(') > 0) {
      return text.substring(0, text.indexOf('(')).trim();
    }
    return text;
  }

  /**
   * Returns the sense part of this 'for'.
   *
   * @return the sense part of this 'for'.
   */
  public final String getSense() {
    // This expects a ')' after the '('.
    if (text.indexOf('(') > 0) {
      return text.substring(text.indexOf('(') + 1, text.indexOf(')')).trim();
    } else {
      return "";
    }
  }

  /**
   * The lookup flag takes part in equality, so the same text looked up and found are different
   * words.
   */
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final Word word = (Word) o;

    if (lookup != word.lookup) return false;
    if (text != null ? !text.equals(word.text) : word.text != null) return false;

    return true;
  }

  public final int hashCode() {
    int result;
    result = (lookup ? 1 : 0);
    result = 31 * result + (text != null ? text.hashCode() : 0);
    return result;
  }
  
}

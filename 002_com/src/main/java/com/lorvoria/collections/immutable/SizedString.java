/*
 * Records a piece of text with the index it sits at and its length.
 */
package com.lorvoria.collections.immutable;

public final class SizedString {

  private final int index;
  private final int length;
  private final String text;

  private SizedString(int index, int length, String text) {
    this.index = index;
    this.length = length;
    this.text = text;
  }

  public static SizedString of(int index, String text) {
    // Length is read from the text once here: of(4, "abc") gives index 4 and length 3.
    return new SizedString(index, text.length(), text);
  }

  public int getIndex() {
    return index;
  }

  public int getLength() {
    return length;
  }

  public String getText() {
    return text;
  }
}

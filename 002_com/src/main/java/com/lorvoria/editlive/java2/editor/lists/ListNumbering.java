package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.either.Option2;

import javax.swing.text.Document;

/**
 * Knows how the numbers of one list numbering style are parsed and formatted.
 * @see ListNumberings
 */
public interface ListNumbering {

  /** Parse numbering text into its value. */
  Option2<Integer> parse(String text);

  /** Format a value as numbering text, e.g. "VII". */
  Option2<String> format(Integer value);

  /**
   * Create a document to use in conjunction with a {@link NumberingTextField}. It's up to this factory to create the
   * correct type of document to filter out invalid numbering types.
   */
  Document createDocument();

  /** Enable or disable input to a text field based on this numbering. */
  boolean isInputEnabled();

}

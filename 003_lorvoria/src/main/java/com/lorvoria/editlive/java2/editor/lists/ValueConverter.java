package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.fn.data.either.Option;

import javax.swing.text.Document;

/**
 * Reads and writes the value of a list item number in one numbering style, and makes the document
 * that a field editing such a value uses.
 */
public interface ValueConverter {
  Option<Integer> parse(String value);

  Option<String> format(Integer n);

  Document newDocument();

  boolean isNumeric();
}

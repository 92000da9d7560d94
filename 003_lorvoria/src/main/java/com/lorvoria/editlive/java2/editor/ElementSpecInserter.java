/*
 * Inserts arrays of element specs into a styled document at a position, then flushes.
 */
package com.lorvoria.editlive.java2.editor;

import javax.swing.text.DefaultStyledDocument;

public interface ElementSpecInserter
{
  public void insertElements(int position, DefaultStyledDocument.ElementSpec[] elementSpecs);

  public void flush();
}

/*
 * Declares one method that returns styles as a single string.
 */
package com.lorvoria.editlive.java2.editor.styles;

public interface StyleExtractor
{
  String getStyles();
}

/*
 * Takes a body Range. When the editor was ready, it returns the stored text with everything
 * between the range's start and end replaced by one newline; otherwise it returns the text
 * unchanged.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.editlive.data.Range;
import com.lorvoria.functional.function.Function;

final class ReplaceSelectionWithNewline implements Function {

  private boolean editorReady;
  private String text;

  ReplaceSelectionWithNewline(boolean editorReady, String text) {
    this.editorReady = editorReady;
    this.text = text;
  }

  public Object apply(final Object input) {
    final Range bodyRange = (Range) input;
    return editorReady
        ? text.substring(0, bodyRange.getStart()) + '\n' + text.substring(bodyRange.getEnd())
        : text;
  }

}

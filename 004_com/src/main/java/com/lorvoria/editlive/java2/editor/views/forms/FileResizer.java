/*
 * Converts a dragged pixel width into a column count for a file input. It subtracts the extra
 * width that the enclosing box adds around the text field, computed on first use and then reused,
 * and divides by the width of 'm'. For example, 260 px with 100 px extra and 10 px per 'm' gives
 * 16, and the result is never below 1.
 */
package com.lorvoria.editlive.java2.editor.views.forms;

import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.JTextField;
import javax.swing.text.View;

public class FileResizer extends TextFieldResizer {
  private final Box _box;
  private int _widthDif;

  public FileResizer(View view, Box b, JTextField tf) {
    super(view, tf);
    _box = b;
  }

  public int calcCols(int width) {
    FontMetrics metrics = _textField.getFontMetrics(_textField.getFont());

    if (_widthDif == 0) {
      _widthDif = new Double(_box.getPreferredSize().getWidth() - _textField.getPreferredSize().getWidth()).intValue();
    }

    width -= _widthDif;
    return Math.max(width / metrics.charWidth('m'), 1);
  }
}

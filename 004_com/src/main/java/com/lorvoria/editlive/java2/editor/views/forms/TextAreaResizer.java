/*
 * Turns dragged sizes on a textarea into cols and rows attributes. Each axis lists its old
 * attribute for removal and its newly computed value to add. Counts are based on the textarea's
 * font, after subtracting the extra width or height that the scroll pane adds around the text
 * area.
 */
package com.lorvoria.editlive.java2.editor.views.forms;

import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactoryHelper;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactoryHelper;
import com.lorvoria.editlive.java2.editor.views.Resizer;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public class TextAreaResizer extends Resizer {
  private final JTextArea _textArea;
  private final JScrollPane _scrollPane;
  private int heightDif, widthDif;
  /**
   * The two differences are measured on the first call to calcCols or calcRows and reused
   * afterwards.
   */
  private final AttributeSetFactoryHelper asfh = new DefaultAttributeSetFactoryHelper();

  public TextAreaResizer(View view, JTextArea ta, JScrollPane js) {
    super(view, null);
    _textArea = ta;
    _scrollPane = js;
  }

  public MutableAttributeSet getHeightAddList(int newHeight) {
    return asfh.ordered(HTML.Attribute.ROWS, String.valueOf(calcRows(newHeight)));
  }

  public List getHeightRemoveList() {
    List remove = new ArrayList(4);
    remove.add(HTML.Attribute.ROWS);
    return remove;
  }

  public MutableAttributeSet getWidthAddList(int newWidth) {
    return asfh.ordered(HTML.Attribute.COLS, String.valueOf(calcCols(newWidth)));
  }

  public List getWidthRemoveList() {
    List remove = new ArrayList(4);
    remove.add(HTML.Attribute.COLS);
    return remove;
  }

  /**
   * Shows the new columns x rows and, in parentheses, the change from the old size; for example
   * "40 x 5(10, 2)".
   */
  protected String getTipText(int newWidth, int newHeight, int oldWidth, int oldHeight) {
    return new StringBuffer()
            .append(calcCols(newWidth))
            .append(" x ")
            .append(calcRows(newHeight))
            .append('(')
            .append(calcCols(newWidth) - calcCols(oldWidth))
            .append(", ")
            .append(calcRows(newHeight) - calcRows(oldHeight))
            .append(')').toString();
  }

  /**
   * Example: a scroll pane 220 px wide around a 200 px text area gives a difference of 20, so 320
   * px becomes 300 / 10 px per 'm' = 30 columns, never below 1.
   */
  protected int calcCols(int width) {
    FontMetrics metrics = _textArea.getFontMetrics(_textArea.getFont());
    if (widthDif == 0) {
      widthDif = new Double(_scrollPane.getPreferredSize().getWidth() - _textArea.getPreferredSize().getWidth()).intValue();
    }
    width -= widthDif;
    return Math.max(width / metrics.charWidth('m'), 1);
  }

  /**
   * Example: a scroll pane 120 px high around a 100 px area gives a difference of 20, so 100 px
   * becomes 80 / 16 px per line = 5 rows, never below 1.
   */
  protected int calcRows(int height) {
    FontMetrics metrics = _textArea.getFontMetrics(_textArea.getFont());
    if (heightDif == 0) {
      heightDif = new Double(_scrollPane.getPreferredSize().getHeight() - _textArea.getPreferredSize().getHeight()).intValue();
    }
    height -= heightDif;
    return Math.max(height / metrics.getHeight(), 1);
  }
}

/*
 * Turns a dragged height on a select into a size attribute. It measures rows by the select's font
 * height, and passes false to setAllowResizeEastWest; the width lists are empty, so a width change
 * adds and removes nothing. A height change removes the old size and adds the newly computed one.
 */
package com.lorvoria.editlive.java2.editor.views.forms;

import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactoryHelper;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactoryHelper;
import com.lorvoria.editlive.java2.editor.views.Resizer;

import java.awt.FontMetrics;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public class SelectResizer extends Resizer {
  private final JComponent _select;
  private final AttributeSetFactoryHelper asfh = new DefaultAttributeSetFactoryHelper();
  
  public SelectResizer(View view, JComponent select) {
    super(view, null);
    _select = select;
    setAllowResizeEastWest(false);
  }

  public MutableAttributeSet getHeightAddList(int newHeight) {
    int height = calcRows(newHeight);
    String value = String.valueOf(height);
    return asfh.ordered(HTML.Attribute.SIZE, value);
  }

  public List getHeightRemoveList() {
    return Collections.singletonList(HTML.Attribute.SIZE);
  }

  public MutableAttributeSet getWidthAddList(int newWidth) {
    return asf.ordered();
  }

  public List getWidthRemoveList() {
    return Collections.EMPTY_LIST;
  }

  /**
   * The width part is always shown as 0. For example, a 16 px font with a new height of 80 and an
   * old height of 48 gives "0 x 5(0, 2)".
   */
  protected String getTipText(int newHeight, int oldHeight) {
    return new StringBuffer()
            .append("0")
            .append(" x ")
            .append(calcRows(newHeight))
            .append('(')
            .append('0')
            .append(", ")
            .append(calcRows(newHeight) - calcRows(oldHeight))
            .append(')').toString();
  }     	

  /**
   * Divides the height in pixels by the font's line height and never returns less than 1.
   */
  protected int calcRows(int height) {
    FontMetrics metrics = _select.getFontMetrics(_select.getFont());
    return Math.max(height / metrics.getHeight(), 1);
  }
}

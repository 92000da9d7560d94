/*
 * A list view whose caret movement between visual positions is computed by ViewPositionFinder
 * rather than by the inherited view logic.
 */
package com.lorvoria.editlive.java2.editor.view;

import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.ListView;

public class NavigableListView extends ListView {
  public NavigableListView(Element element) {
    super(element);
  }

  /**
   * Passes every argument through unchanged.
   */
  public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a,
                                       int direction, Position.Bias[] biasRet)
      throws BadLocationException {
    return ViewPositionFinder.nextVisualPosition(this, pos, b, a, direction, biasRet);
  }
}

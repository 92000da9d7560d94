/*
 * Abstract view that acts as a caret stop: any position in its range maps to a one-pixel-wide
 * strip of its allocation, positions outside give null, and any point maps to its start or end
 * offset.
 */
package com.lorvoria.editlive.java2.editor.view;

import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

public abstract class CaretView extends View {

  public CaretView(Element e) {
    super(e);
  }

  @Override
  public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
    if (getStartOffset() <= pos && pos <= getEndOffset()) {
      Rectangle alloc = a.getBounds();
      if (pos == getEndOffset()) {
        // The end offset sits at the right edge: for an allocation at x 10 with width 20, the
        // strip is at x 29.
        alloc.x += alloc.width - 1;
      }
      alloc.width = 1;
      return alloc;
    }

    return null;
  }

  @Override
  public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
    Rectangle alloc = (Rectangle) a;
    if (x < alloc.x + alloc.width) {
      biasReturn[0] = Position.Bias.Forward;
      return getStartOffset();
    }
    else {
      biasReturn[0] = Position.Bias.Backward;
      return getEndOffset();
    }

  }

}

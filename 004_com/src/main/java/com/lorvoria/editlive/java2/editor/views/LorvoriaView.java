/*
 * Abstract base view that keeps a shared ViewUtils and treats its whole allocation as one unit,
 * mapping offsets to a one-pixel caret rectangle and back.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

public abstract class LorvoriaView extends View
{
  protected final ViewUtils _viewUtils;

  public LorvoriaView(Element elem, ViewUtils viewUtils)
  {
    super(elem);
    _viewUtils = viewUtils;
  }


  // public methods:

  public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException
  {
    // Offsets outside this element's range give null rather than throwing.
    if (getStartOffset() <= pos && pos <= getEndOffset())
    {
      Rectangle allocation = a.getBounds();
      // The end offset puts the caret at the right edge, e.g. x=10, width=20 gives x=29.
      if (pos == getEndOffset()) allocation.x += allocation.width - 1;
      allocation.width = 1;
      return allocation;
    }
    return null;
  }

  // Take the position left/right-most (left-to-right) for the alloc'd rectangle
  public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn)
  {
    Rectangle allocation = (Rectangle) a;
    // Any x left of the right edge maps to the start offset with forward bias.
    if (x < allocation.x + allocation.width)
    {
      biasReturn[0] = Position.Bias.Forward;
      return getStartOffset();
    }
    else
    {
      biasReturn[0] = Position.Bias.Backward;
      return getEndOffset();
    }
  }
}

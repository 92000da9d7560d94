package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.java2.editor.views.table.ERowView;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Shape;

import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public class EViewUtilities implements SwingConstants
{
  private static final ViewUtils VIEW_UTILS = new ViewUtils();
  
  /**
   * Fetches the next position to navigate to in visual navigation.
   * 
   * Hidden views are skipped, as are floated views and implied horizontal
   * rules when moving on to a neighbouring child, so that the caret does not
   * land inside a float.
   */
  public static int getNextVisualPositionFrom(View v, int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException
  {
    // The tricky aspect here is navigating from a floated image.  East and West should navigate out of image area.
    boolean forward = (direction == EAST || direction == SOUTH);
    boolean origForward = forward;
    int childIndex;
    if (pos == -1)
    {
      // pos of -1 means the caret enters from outside this view, so start from the first child
      // going forward or the last going backward.
      childIndex = forward ? 0 : v.getViewCount() - 1;
      childIndex = getNextVisibleViewIndex(v, childIndex, forward);
    }
    else
    {
      // With backward bias the caret belongs to the character before pos, so the view holding pos
      // - 1 is used; the pos > 0 guard keeps that index from going negative.
      boolean navigatingRightToLeft = b == Position.Bias.Backward && pos > 0;
      childIndex = navigatingRightToLeft ? v.getViewIndex(pos - 1, Position.Bias.Forward) : v.getViewIndex(pos, Position.Bias.Forward);
      childIndex = getNextVisibleViewIndex(v, childIndex, forward);

      // At the last position of a paragraph row, moving forward steps past the
      // trailing character so that the next view is chosen.
      if (!navigatingRightToLeft && v instanceof EParagraphRow)
      {
        EParagraphRow row = (EParagraphRow) v;
        if (row.getEndOffset() - 1 == pos && forward)
        {
          pos++;
          childIndex = v.getViewIndex(pos, b);
          childIndex = getNextVisibleViewIndex(v, childIndex, forward);
        }
      }
    }

    // Every child in the direction of travel was hidden or skipped, so -1 tells the caller to try
    // the neighbouring view.
    if (childIndex == -1 || childIndex == v.getViewCount())
      return -1;

    View child = v.getView(childIndex);
    Shape childAllocation = v.getChildAllocation(childIndex, a);
    int retVal = child.getNextVisualPositionFrom(pos, b, childAllocation, direction, biasRet);

    if ((retVal == pos) && (biasRet[0] != b))
    {
      // The position did not move, only the bias changed.  Recurse with the
      // new bias to fetch the next position.
      return getNextVisualPositionFrom(v, pos, biasRet[0], childAllocation, direction, biasRet);
    }

    // If at the end of a float, the east/west direction is flipped.
    forward = ((direction == EAST || direction == WEST) && v instanceof EParagraphView && ((EParagraphView) v).flipEastAndWestAtEnds(pos, b)) ? !origForward : origForward;

    // Vertical moves in a table row keep the child's answer, even -1; sibling cells are not
    // searched.
    if (v instanceof ERowView && (direction == NORTH || direction == SOUTH))
      return retVal;

    while (retVal == -1)
    {
      childIndex = forward ? childIndex + 1 : childIndex - 1;
      childIndex = getNextVisibleViewIndex(v, childIndex, forward);

      if (childIndex < 0 || childIndex >= v.getViewCount())
        return VIEW_UTILS.isFloatedView(v) ? pos : -1;
      
      child = v.getView(childIndex);

      // Floats in the way would otherwise receive the caret position.
      if (VIEW_UTILS.isFloatedView(child) || ElementUtils.isImpliedHR(child.getElement()))
        continue;

      // Passing -1 asks the child for its first position, or its last when moving backward.
      retVal = child.getNextVisualPositionFrom(-1, b, childAllocation, direction, biasRet);
      retVal = adjustForExtraSpace(pos, v, retVal);
    }

    return retVal;
  }

  
  /**
   * At the end of a line not ending in BR the result drops by one, e.g. 10 becomes 9.
   */
  static int adjustForExtraSpace(int pos, View view, int retVal)
  {
    if (atEndOfLineOrParagraph(pos, view)) 
    {
      // The trailing space at the end of the line is not a real position,
      // unless the line ends with a BR.
      if (!atEndOfLineWithBR(pos, view))
        retVal--;
    }
    return retVal;
  }


  private static boolean atEndOfLineOrParagraph(int pos, View view)
  {
    return ((view instanceof AView || view instanceof EParagraphRow) && view.getEndOffset() == pos);
  }


  private static boolean atEndOfLineWithBR(int pos, View view)
  {
    int viewCount = view.getViewCount();
    // An empty view has no last child, so it never counts as ending with a BR.
    return viewCount > 0 && ElementUtils.getTag(view.getView(viewCount-1).getElement()) == HTML.Tag.BR;
  }
  

  /**
   * Returns -1 or getViewCount() when no visible child remains; an index already out of range
   * comes back unchanged.
   */
  static int getNextVisibleViewIndex(View v, int viewIndex, boolean forward)
  {
    while (viewIndex >= 0 && viewIndex < v.getViewCount()
      && (v.getView(viewIndex) instanceof HiddenView || ignoreFloatingElement(v, viewIndex, forward)))
    {
      if (forward)
        viewIndex++;
      else
        viewIndex--;
    }
    return viewIndex;
  }

  // When navigating backwards, images floated to the right are skipped.
  private static boolean ignoreFloatingElement(View v, int viewIndex, boolean forward)
  {
    final View child = v.getView(viewIndex);
    if (child instanceof LorvoriaImageView)
    {
      final LorvoriaImageView lorvoriaImageView = (LorvoriaImageView) child;
      if (!forward)
      {
        final boolean ignoreFloatingElement = lorvoriaImageView.isFloated() && !lorvoriaImageView.isOnLeft();
        return ignoreFloatingElement;
      } 
    }
    return false;
  }
}

package com.lorvoria.editlive.java2.editor.view;

import java.awt.Shape;

import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.java2.editor.view.marker.PositionMarker;
import com.lorvoria.editlive.util.view.ViewGeometry;
import com.lorvoria.editlive.view.AView;

/**
 * Caret navigation helper for views that have children.
 */
public final class VisualPositionNavigator {


  /**
   * Finds the next visual caret position in {@code self} by asking its
   * navigable children, moving on to neighbouring children while a child
   * has no position to offer.
   *
   * @param self the view calling this method on itself
   */
  public static int getNextVisualPosition(View self, int pos, Position.Bias b, Shape a, int direction,
                                          Position.Bias[] biasRet) throws BadLocationException {

    int current;
    boolean forward;
    int index;
    Shape childBounds;
    int next;
    while (true) {
      current = pos;
      // EAST and SOUTH move forward, WEST and NORTH move backward.
      forward = direction == SwingConstants.EAST || direction == SwingConstants.SOUTH;
      // A pos of -1 means the caret is entering this view: start from the first or the last
      // navigable child.
      if (pos == -1) {
        index = nextNavigableIndex(self, forward ? 0 : self.getViewCount() - 1, forward);
      }
      else {
        // Backward bias places the caret with the character before pos, so the search starts at
        // the child holding pos-1.
        final boolean backward = b == Position.Bias.Backward && pos > 0;
        // the index that we should start looking at
        final int startIndex;
        if (backward) {
          startIndex = self.getViewIndex(pos - 1, Position.Bias.Forward);
        }
        else {
          startIndex = self.getViewIndex(pos, Position.Bias.Forward);
        }

        index = nextNavigableIndex(self, startIndex, forward);

        // moving forward from the last offset of a paragraph mark view: look just past it
        if (!backward && self instanceof ParagraphMarkView && self.getEndOffset() - 1 == pos && forward) {
          current++;
          index = nextNavigableIndex(self, self.getViewIndex(current, b), true);
        }

      }
      // Running off either end returns -1, so the parent can move on to the next view.
      if (index == -1 || index == self.getViewCount()) {
        return -1;
      }
      final View v = self.getView(index);
      childBounds = self.getChildAllocation(index, a);
      next = v.getNextVisualPositionFrom(current, b, childBounds, direction, biasRet);
      // The loop repeats when the child returned the same offset and only the bias changed. The
      // next pass uses the child's allocation and the new bias.
      if (next != current || biasRet[0] == b) {
        break;
      }
      // only the bias changed: try again from the same offset with the new bias
      a = childBounds;
      b = biasRet[0];
      pos = current;
    }

    boolean moveForward = forward;
    // An AlignableView may reverse east and west at its ends, which reverses the neighbour search
    // below.
    if ((direction == SwingConstants.EAST || direction == SwingConstants.WEST)
        && self instanceof AlignableView
        && ((AlignableView) self).flipEastAndWestAtEnds(current, b)) {
      moveForward = !forward;
    }

    // Vertical moves in a PositionMarker return the child's answer as is, even -1.
    if (self instanceof PositionMarker
        && (direction == SwingConstants.NORTH || direction == SwingConstants.SOUTH)) {
      return next;
    }

    // the child had nothing to offer: try its neighbours
    while (next == -1) {
      if (moveForward) {
        index++;
      }
      else {
        index--;
      }
      index = nextNavigableIndex(self, index, moveForward);
      if (index < 0 || index >= self.getViewCount()) {
        // A caret boundary keeps the caret at the current offset instead of passing the move to
        // the parent.
        if (ViewGeometry.isCaretBoundary(self)) {
          return current;
        }
        return -1;
      }
      final View v = self.getView(index);
      if (!ViewGeometry.isCaretBoundary(v) && !ElementUtils.isNonNavigable(v.getElement())) {
        final int childNext = v.getNextVisualPositionFrom(-1, b, childBounds, direction, biasRet);
        // At the end offset of an AView or mark view whose last child is not a BR, the entered
        // child's result is reduced by one: 12 becomes 11.
        next = (self instanceof AView || self instanceof ParagraphMarkView)
               && self.getEndOffset() == current
               && !(self.getViewCount() > 0
                    && EditLiveUtils.getHtmlTag(self.getView(self.getViewCount() - 1).getElement()) == HTML.Tag.BR)
               ? childNext - 1 : childNext;
      }
    }
    return next;

  }

  /**
   * Searching from {@code fromIndex} inclusive in {@code self}'s children,
   * skips {@link SkippableView}s and, when moving backward, images floated
   * on the right. Returns the index found, which is -1 or
   * {@code self.getViewCount()} when the search runs off either end.
   *
   * If {@code forward} is false, the search moves backward, otherwise
   * the search moves forward in terms of {@code self}'s child indices.
   */
  private static int nextNavigableIndex(final View self, int fromIndex,
                                        boolean forward) {


    // When nothing matches, the result is -1 or getViewCount(), depending on direction.
    while (fromIndex >= 0 && fromIndex < self.getViewCount()) {

      final View child = self.getView(fromIndex);

      // Right-floated images are skipped only when moving backward.
      if (!(child instanceof SkippableView) &&

          (forward ||

           !(child instanceof LorvoriaImageView &&
             ((LorvoriaImageView)child).isFloated() &&
             !((LorvoriaImageView)child).isOnLeft()))) {

          return fromIndex;
        }

      fromIndex = forward ? ++fromIndex : --fromIndex;

    }

    return fromIndex;

  }

}

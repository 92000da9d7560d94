package com.lorvoria.editlive.java2.editor.view;

import javax.swing.text.View;

import com.lorvoria.editlive.java2.editor.direction.TextDirection;
import com.lorvoria.editlive.java2.editor.flow.FloatSide;
import com.lorvoria.editlive.java2.editor.views.FloatableView;

/**
 * This is a utility class for doing floaty calculations
 */
public final class FloatUtils {

  /**
   * Checks whether any child of v floats on the side picked from the
   * text direction of v's element.
   */
  public static boolean floatsOnLeadingSide(View v) {
    final FloatSide side;
    // Right-to-left text checks left floats, and left-to-right text checks right floats.
    if (TextDirection.isRightToLeft(v.getElement())) {
      side = FloatSide.LEFT;
    }
    else {
      side = FloatSide.RIGHT;
    }
    return hasFloatOnSide(side, v);
  }

  /**
   * Iterates through v's children and works out whether {@code side} has any floats
   *
   * @return true if <code>side</code> has at least one float
   */
  private static boolean hasFloatOnSide(final FloatSide side, final View v) {

    View child;
    for (int i = 0, s = v.getViewCount(); i < s; i++) {
      child = v.getView(i);
      final FloatSide childSide;
      // Children that are not floated count as NONE, which never matches LEFT or RIGHT. The first
      // match stops the search.
      if (child instanceof FloatableView && ((FloatableView) child).isFloated()) {
        childSide = ((FloatableView) child).isOnLeft() ? FloatSide.LEFT : FloatSide.RIGHT;
      }
      else {
        childSide = FloatSide.NONE;
      }
      if (childSide == side) {
        return true;
      }
    }

    return false;
  }

}

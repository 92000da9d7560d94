/*
 * Computes how much vertical space floats still take up at a given y. The first pass keeps the
 * largest remaining height among floats that FloatAlignmentMapping says affect the point, and the
 * second pass adds the full height of each float the given view is set to clear. Both passes walk
 * the same key set, so each key needs a rectangle in the map.
 */
package com.lorvoria.editlive.java2.editor.views;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.text.View;

public class FloatManagerRemaining {
  private FloatManagerRemaining() {
    // stateless
  }

  static float getRemainingHeightAtYPosition(float y, Map<FloatableView, Rectangle> alignmentMap, View view) {
    float remaining = 0f;

    Set<FloatableView> floatingViewSet = alignmentMap.keySet();
    for (Iterator<FloatableView> iterator = floatingViewSet.iterator(); iterator.hasNext();) {
      FloatableView fv = iterator.next();

      if (FloatAlignmentMapping.isPointAffectedByFloatingView(fv, view, y, alignmentMap)) {
        Rectangle fvRect = alignmentMap.get(fv);

        // Height of the float left below y: a float at y=100 with height 50, seen at y=120, leaves
        // 50-(120-100)=30; the maximum over all such floats is kept, not the sum.
        float fvHeight = (fvRect.height - (y - fvRect.y));
        remaining = Math.max(remaining, fvHeight);
      }
    }

    for (Iterator<FloatableView> iterator = floatingViewSet.iterator(); iterator.hasNext();) {
      FloatableView fv = iterator.next();
      if (isClearToBeAdded(fv, view)) {
        Rectangle fvRect = alignmentMap.get(fv);
        remaining += fvRect.height;
      }
    }

    return remaining;
  }

  private static boolean isClearToBeAdded(FloatableView floatingView, View view) {
    if(view == floatingView) {
      return false;
    }

    // A float can count only when the view is itself a floated ClearView and FloatableView and the
    // float is a floated ClearView; a null view or any other view adds nothing.
    if (areBothViewsInstancesOfFloatableViewAndClearView(floatingView, view)) {
      FloatableView floatingOrigin = (FloatableView) view;
      if (floatingOrigin.isFloated() && floatingView.isFloated()) {
        ClearView clearView = (ClearView) view;
        int clearState = clearView.getClearState();
        ClearView clearFloatingView = (ClearView) floatingView;
        int clearFloatingState = clearFloatingView.getClearState();

        final int originOffset = view.getElement().getStartOffset();
        final int floatingOffset = ((View) floatingView).getElement().getStartOffset();

        // Clear state 1 passes both side checks; a left float whose state fails the left check
        // still falls through to the right check.
        if (floatingView.isOnLeft() && isClearViewClearLeftFloated(clearFloatingState)) {
          if(isClearViewClearLeftFloated(clearState)) {
            return doesFirstIntComeBeforeSecondInt(originOffset, floatingOffset);
          }
        } else if(isClearViewClearRightFloated(clearFloatingState)) {
          if(isClearViewClearRightFloated(clearState)) {
            return doesFirstIntComeBeforeSecondInt(originOffset, floatingOffset);
          }
        }
      }
    }
    return false;
  }

  private static boolean areBothViewsInstancesOfFloatableViewAndClearView(FloatableView floatingView, View view) {
    return view instanceof ClearView && floatingView instanceof ClearView && view instanceof FloatableView;
  }

  private static boolean isClearViewClearLeftFloated(int clearState) {
    return clearState == 3 ||
            clearState == 1;
  }

  private static boolean isClearViewClearRightFloated(int clearState) {
    return clearState == 2
            || clearState == 1;
  }

  /**
   * True when the float starts at or before the view in the document, so only floats at or before
   * it are cleared.
   */
  private static boolean doesFirstIntComeBeforeSecondInt(int originOffset, int floatingOffset) {
    return floatingOffset <= originOffset;
  }
}

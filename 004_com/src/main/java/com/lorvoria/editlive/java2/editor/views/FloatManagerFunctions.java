/*
 * Measures floating views for layout: height from the preferred vertical span, width from a div's
 * allocation in its parent box or else the preferred horizontal span.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BoxView;
import javax.swing.text.View;

public class FloatManagerFunctions {
  private FloatManagerFunctions() {
  }

  static int getHeight(FloatableView floatingView) {
    View view = floatingView.getView();
    return (int) view.getPreferredSpan(View.Y_AXIS);
  }

  static int getWidth(FloatableView floatingView) {
    // A div uses the width its parent BoxView allocates to it, not its preferred span; the parent
    // must be a BoxView or the cast throws.
    if (floatingView instanceof DivView) {
      DivView div = (DivView) floatingView;
      BoxView div_parent = (BoxView) div.getParent();
      Shape div_alloc = div_parent.getChildAllocation(new ViewUtils().getOffsetInParent(div), new Rectangle());
      return div_alloc.getBounds().width;
    }
    View view = floatingView.getView();
    return (int) view.getPreferredSpan(View.X_AXIS);
  }

  static float getLeftInsetAdjustmentForParagraphRows(View targetView) {
    if (targetView instanceof EParagraphRow) {
      return ((EParagraphView) targetView.getParent()).getLeftInset();
    } else {
      return 0F;
    }
  }
}

/*
 * Overrides only the box-bounds calculation of AbstractBoxView, pushing each edge of the
 * allocation outward by the matching inset from getMargin.
 */
package com.lorvoria.editlive.java2.editor.layout.box;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.util.view.ViewUtils;

import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * A box view whose bounds are the allocation grown by the element's margin.
 */
public final class MarginView extends AbstractBoxView {
  public MarginView(final Element elem, final View rootView) {
    super(elem, rootView);
  }

  @Override
  final Rectangle getBoxBounds(final Shape allocation) {
    final ImmutableInsets margin = getMargin();
    final Rectangle rect = ViewUtils.toRectangle(allocation);
    // For a 100x40 allocation at (10,10) with margins of 5 left, 3 top, 7 right and 2 bottom, the
    // result is (5,7) sized 112x45.
    return new Rectangle(rect.x - margin.left, rect.y - margin.top, rect.width + margin.left + margin.right,
            rect.height + margin.top + margin.bottom);
  }
}

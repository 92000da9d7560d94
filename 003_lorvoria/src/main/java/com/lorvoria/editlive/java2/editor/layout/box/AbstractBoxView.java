package com.lorvoria.editlive.java2.editor.layout.box;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.java2.editor.css.CssLength;
import com.lorvoria.editlive.util.view.ViewUtils;

import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

/**
 * The CSS box of a view: its margin, read from the view's attributes, and the bounds the box
 * takes in the view's allocation.
 */
public class AbstractBoxView {
  private final View view;

  /**
   * @param elem the element of the view
   * @param view the view whose attributes give the box
   */
  public AbstractBoxView(final Element elem, final View view) {
    this.view = view;
  }

  /**
   * The box fills the allocation; subclasses grow or shrink it.
   */
  Rectangle getBoxBounds(final Shape allocation) {
    return ViewUtils.toRectangle(allocation);
  }

  /**
   * The margin of each side in pixels. A side without a margin, or with a percentage or a length
   * that can't be read, counts as 0.
   */
  final ImmutableInsets getMargin() {
    final AttributeSet attributes = view.getAttributes();
    return ImmutableInsets.intern(margin(attributes, CSS.Attribute.MARGIN_TOP), margin(attributes, CSS.Attribute.MARGIN_LEFT),
            margin(attributes, CSS.Attribute.MARGIN_BOTTOM), margin(attributes, CSS.Attribute.MARGIN_RIGHT));
  }

  private static int margin(final AttributeSet attributes, final CSS.Attribute side) {
    final CssLength length = CssLength.parse(attributes.getAttribute(side));
    return length == null || length.isPercentage() ? 0 : Math.round(length.getValue());
  }
}

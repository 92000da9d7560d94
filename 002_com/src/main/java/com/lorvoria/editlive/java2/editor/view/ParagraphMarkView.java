package com.lorvoria.editlive.java2.editor.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import com.lorvoria.editlive.java2.editor.direction.TextDirection;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.java2.editor.views.FloatableView;
import com.lorvoria.editlive.util.view.ViewGeometry;

/**
 * A horizontal {@link BoxView} that can paint the pilcrow or the not sign at
 * the end of a paragraph, and that lays out floated children apart from the
 * rest of its row.
 */
public final class ParagraphMarkView extends BoxView {


  /**
   * Pilcrow and not sign are separate flags, but paint draws only one, and the pilcrow wins when
   * both are set.
   */
  private boolean showPilcrow, showNotSign;
  /** The width of the pilcrow, needed for working out how wide this view should claim it is */
  private int markWidth = 10;

  /**
   * Constructs a new {@link ParagraphMarkView}.
   *
   * @param elem the model element
   */
  public ParagraphMarkView(Element elem) {
    // X axis, so children are laid out in a single row and the mark is drawn at the row's end.
    super(elem, View.X_AXIS);
  }

  /** Set whether this mark view should paint a pilcrow representing the offsets this view represents */
  public final void setShowPilcrow(boolean b) {
    showPilcrow = b;
  }

  @Override
  public final short getTopInset() {
    return super.getTopInset();
  }
  /** Set whether this view should paint the &not; sign or not */
  public final void setShowNotSign(boolean b) {
    showNotSign = b;
  }

  /**
   * The sum is cast to short, so an inset past 32767 wraps to a negative value.
   */
  public final void increaseLeftInset(short i) {
    setInsets(getTopInset(), (short)(super.getLeftInset() + i), getBottomInset(), getRightInset());
  }
  public final void increaseRightInset(short i) {
    setInsets(getTopInset(), getLeftInset(), getBottomInset(), (short)(getRightInset() + i));
  }
  public final void clearInsets() {
    setInsets((short)0,(short)0,(short)0,(short)0);
  }

  /**
   * All three spans add the mark width on the X axis, so room for the mark is reserved even when
   * no mark is painted.
   */
  @Override
  public final float getMaximumSpan(int axis) {
    return super.getMaximumSpan(axis) + measureMarkWidth(axis);
  }
  @Override
  public final float getMinimumSpan(int axis) {
    return super.getMinimumSpan(axis) + measureMarkWidth(axis);
  }
  @Override
  public final float getPreferredSpan(int axis) {
    return super.getPreferredSpan(axis) + measureMarkWidth(axis);
  }

  /**
   * This also refreshes markWidth, which drawMark reads, so the mark's position follows the width
   * from the latest span query rather than the initial 10.
   */
  private float measureMarkWidth(int axis) {
    if (axis == View.X_AXIS) {
      markWidth = ViewGeometry.measureSpaceWidth(getContainer());
      return markWidth;
    }
    else {
      return 0.0f;
    }
  }
  /**
   * BoxView would otherwise build children from the element, so children must be added to this
   * view from outside.
   */
  @Override
  protected final void loadChildren(ViewFactory f) {
    // no children here
  }

  @Override
  public final void paint(Graphics g, Shape alloc) {
    super.paint(g, alloc);
    if (showPilcrow) drawMark(g, alloc, '\u00b6');
    else if (showNotSign) drawMark(g, alloc, '\u00AC');
  }

  /**
   * Paints the pilcrow or the not sign - the only difference between them is
   * the character drawn
   */
  private void drawMark(Graphics g, Shape alloc, char ch) {
    Rectangle realbound = ViewGeometry.toRectangle(alloc);
    g.setColor(Color.lightGray);
    final AttributeSet set = getElement().getAttributes();
    // Left to right, the mark ends at the right edge. Right to left, it starts markWidth before
    // the left edge: with x=0, width=200 and markWidth=4 it draws at 196 or at -4. Adding the max
    // ascent puts the glyph's top at the allocation's top.
    g.drawString(String.valueOf(ch),
          (TextDirection.isRightToLeft(set) ? realbound.x : realbound.x + realbound.width) - markWidth,
          realbound.y + g.getFontMetrics().getMaxAscent());
  }

  @Override
  public final int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction,
                                       Position.Bias[] biasRet) throws BadLocationException {
    return VisualPositionNavigator.getNextVisualPosition(this, pos, b, a, direction, biasRet);
  }

  @Override
  public final AttributeSet getAttributes() {
    // Attributes come from the parent, not the element. A detached view has none.
    final View parent;
    if ((parent = getParent()) == null) {
      return null;
    }  
    else {
      return parent.getAttributes();
    }
  }

  /**
   * Returns the alignment of the parent according to the given axis by delegating
   * to the parent {@link AlignableView#getAlignmentType} method.
   */
  @Override
  public final float getAlignment(int axis) {

    if (axis == View.X_AXIS) {
      final AlignableView parent;
      // Throws ClassCastException if the parent is not an AlignableView. Types 0 and 3 both align
      // left.
      parent = (AlignableView) getParent();
      final int type;
      type = parent.getAlignmentType();
      switch (type) {
        case 0 : return 0.0f;
        case 1 : return 0.5f;
        case 2 : return 1.0f;
        case 3 : return 0.0f;
        default: break; // fall back to super
      }
    }

    return super.getAlignment(axis);

  }

  @Override
  public final Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {

    // Only leaf children get adjusted. The caret rectangle keeps the x and width from BoxView but
    // is stretched to the full row height.
    final View v = getViewAtPosition(pos, a.getBounds());
    if (v != null && !v.getElement().isLeaf()) {
      return super.modelToView(pos, a, b);
    }

    // leaf children: keep the full height and y of the allocation
    Rectangle realbound;
    realbound = a.getBounds();

    final int height = realbound.height;
    final int y = realbound.y;
    realbound = super.modelToView(pos, a, b).getBounds();
    realbound.height = height;
    realbound.y = y;

    return realbound;

  }

  @Override
  public final int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {

    // A lone placeholder maps every point to the start offset with forward bias.
    if (getViewCount() == 1 && getView(0) instanceof PlaceholderView) {
      biasReturn[0] = Position.Bias.Forward;
      return getStartOffset();
    }
    else {
      try {
        return super.viewToModel(x, y, a, biasReturn);
      }
      catch (ArrayIndexOutOfBoundsException ex) {
        // fall back to asking the child under the point directly
        return viewToModelFallback(x, y, a, biasReturn);
      }
    }

  }

  /**
   * The child under the point gets its own allocation. If that also fails, its start offset
   * is used.
   */
  private int viewToModelFallback(float x, float y, Shape a, Position.Bias[] biasReturn) {
    final Rectangle alloc = a.getBounds();
    final View v = getViewAtPoint((int) x, (int) y, alloc);
    try {
      return v.viewToModel(x, y, alloc, biasReturn);
    }
    catch (ArrayIndexOutOfBoundsException arrx) {
      return v.getStartOffset();
    }
  }

  @Override
  public final int getStartOffset() {
    // Offsets come from the children, not the element. With no children the start is
    // Integer.MAX_VALUE and the end is 0.
    int offset = Integer.MAX_VALUE;
    int n = getViewCount();
    for (int i = 0; i < n; i++) {
      View v = getView(i);
      offset = Math.min(offset, v.getStartOffset());
    }
    return offset;
  }

  @Override
  public final int getEndOffset() {
    int offset = 0;
    int n = getViewCount();
    for (int i = 0; i < n; i++) {
      View v = getView(i);
      offset = Math.max(offset, v.getEndOffset());
    }
    return offset;
  }

  @Override
  public final int getOffset(int axis, int span) {
    return super.getOffset(axis, span);
  }

  @Override
  public final int getSpan(int axis, int span) {
    return super.getSpan(axis, span);
  }

  /**
   * Lays out the minor axis like {@link BoxView}, except that floated
   * {@link FloatableView} children are placed at offset 0 with their preferred span.
   */
  @Override
  protected final void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
    final float tan = getAlignment(axis);
    // Example: targetSpan=100 and alignment 0.5 give 50 above the alignment point and 50 below it.
    final int offsetToAlignInSpace = (int) (targetSpan * tan);
    final int amountLeftAfterAlignment = targetSpan - offsetToAlignInSpace;

    View v;
    int n = getViewCount();
    for (int i = 0; i < n; i++) {

      v = getView(i);

      // Floated children ignore the row alignment. They sit at 0 with their preferred span.
      if (v instanceof FloatableView && ((FloatableView) v).isFloated()) {

        //this is a floatable view and its floated, dont layout it like others in our row
        offsets[i] = 0;
        spans[i] = (int) v.getPreferredSpan(axis);

      }
      else {
        final float align = v.getAlignment(axis);

        int _span = 0;

        if (v.getResizeWeight(axis) > 0) {
          int min = (int) v.getMinimumSpan(axis);
          int max = (int) v.getMaximumSpan(axis);
          if (align == 0.0f) {
            // if we are left-justified, use all the room after
            // our left edge to lay out in.
            _span = Math.max(Math.min(max, amountLeftAfterAlignment),
                                min);
          }
          else if (align == 1.0f) {
            // right justify
            _span = Math.max(Math.min(max, offsetToAlignInSpace), min);
          }
          else {
            // Largest span that fits on both sides of the alignment point. Example: offset 25,
            // remaining 75 and align 0.25 give min(100, 100) = 100, then clamped to the child's
            // min and max.
            _span = Math.min(max, (int)Math.min(offsetToAlignInSpace / align,
                                                amountLeftAfterAlignment / (1.0f - align)));
            _span = Math.max(_span, min);
          }
        }
        else {
          _span = (int) v.getPreferredSpan(axis);
        }
        offsets[i] = offsetToAlignInSpace - ((int) (_span * align));
        spans[i] = _span;
      }

    }

  }

  /**
   * Calculates the minor axis requirements like {@link BoxView}, leaving out
   * floated {@link FloatableView} children.
   */
  @Override
  protected final SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {

    final SizeRequirements totalAbove = new SizeRequirements();
    final SizeRequirements totalBelow = new SizeRequirements();

    if (r == null) {
      r = new SizeRequirements();
    }
    // The alignment stays 0 when no child counts or the total preferred span is 0.
    r.alignment = 0.0f;

    int n = getViewCount();
    for (int i = 0; i < n; i++) {
      View v = getView(i);

      if (!(v instanceof FloatableView) || !((FloatableView) v).isFloated()) {

        float a = v.getAlignment(axis);
        int pref = (int) v.getPreferredSpan(axis);
        int amountAbove = (int) (a * pref);
        int amountBelow = pref - amountAbove;
        totalAbove.preferred = Math.max(amountAbove, totalAbove.preferred);
        totalBelow.preferred = Math.max(amountBelow, totalBelow.preferred);

        if (v.getResizeWeight(axis) > 0) {
          int min = (int) v.getMinimumSpan(axis);
          amountAbove = (int) (a * min);
          amountBelow = min - amountAbove;
          totalAbove.minimum = Math.max(amountAbove, totalAbove.minimum);
          totalBelow.minimum = Math.max(amountBelow, totalBelow.minimum);
          int max = (int) v.getMaximumSpan(axis);
          amountAbove = (int) (a * max);
          amountBelow = max - amountAbove;
          totalAbove.maximum = Math.max(amountAbove, totalAbove.maximum);
          totalBelow.maximum = Math.max(amountBelow, totalBelow.maximum);
        }
        else {
          totalAbove.minimum = Math.max(amountAbove, totalAbove.minimum);
          totalBelow.minimum = Math.max(amountBelow, totalBelow.minimum);
          totalAbove.maximum = Math.max(amountAbove, totalAbove.maximum);
          totalBelow.maximum = Math.max(amountBelow, totalBelow.maximum);
        }

      }

    }

    // Summed as long so two large spans cannot overflow int.
    r.preferred = (int) Math.min((long) totalAbove.preferred + (long) totalBelow.preferred,
                               (long) Integer.MAX_VALUE);
    if (r.preferred > 0) {
      r.alignment = (float)totalAbove.preferred / r.preferred;
    }
    if (r.alignment == 0.0f) {
      r.minimum = totalBelow.minimum;
      r.maximum = totalBelow.maximum;
    }
    else if (r.alignment == 1.0f) {
      r.minimum = totalAbove.minimum;
      r.maximum = totalAbove.maximum;
    }
    else {
      // Reached only when the alignment is strictly between 0 and 1, so neither division is by
      // zero.
      r.minimum = Math.max((int)(totalAbove.minimum/r.alignment),
                         (int)(totalBelow.minimum/(1.0f - r.alignment)));
      r.maximum = Math.min((int)(totalAbove.maximum/r.alignment),
                         (int)(totalBelow.maximum/(1.0f - r.alignment)));
      // Keeps the maximum from falling below the minimum after the integer truncation.
      r.maximum = Math.max(r.minimum, r.maximum);
    }
    return r;

  }

  @Override
  protected final int getViewIndexAtPosition(int pos) {

    // Children are searched from the last, so when two children's ranges overlap, the later child
    // wins.
    if (pos < getStartOffset() || pos >= getEndOffset()) return -1;

    int n = getViewCount();
    for (int i = n - 1; i >= 0; i--) {
      View v = getView(i);
      if (pos < v.getStartOffset() || pos >= v.getEndOffset()) continue;
      return i;
    }

    return -1;

  }

  /**
   * @see AlignableView#getLeadingInset()
   */
  @Override
  public final short getLeftInset() {

    final View parent;
    int _leadingInset = 0;

    // if this view is at the leading edge add the inset specified by the parent
    if ((parent = getParent()) != null && this == parent.getView(0)) {
      final AlignableView alignableParent = (AlignableView) parent;
      _leadingInset = alignableParent.getLeadingInset();
    }

    // and bump our left inset by any set inset
    return (short)(super.getLeftInset() + _leadingInset);

  }

  /**
   * Widens the inside allocation by the line offset found at the allocation's y.
   */
  @Override
  protected final Rectangle getInsideAllocation(Shape a) {

    Rectangle rectangle = (Rectangle) super.getInsideAllocation(a);
    if (a instanceof Rectangle) {
      Rectangle r = (Rectangle) a;
      // The width grows by the line offset at the allocation's top y, and only when the shape is a
      // Rectangle.
      float b = ViewGeometry.getLineMetrics(this).offsetAt(r.y);
      rectangle.width = (int) (rectangle.width + b);
    }
    return rectangle;

  }

  /**
   * Calls super.
   */
  @Override
  public final short getRightInset() {
    return super.getRightInset();
  }

  /**
   * Lays out the major axis like {@link BoxView}, then moves floated children
   * that are not on the left by the space left over after all spans.
   */
  @Override
  protected final void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
    super.layoutMajorAxis(targetSpan, axis, offsets, spans);

    // targetSpan minus the sum of all spans is the leftover space. Example: target 300 and spans
    // totalling 220 move right-floated children 80 to the right.
    int _toTheLeft = 0;
    for (int i = 0, s = spans.length; i < s; i++) {
      _toTheLeft += spans[i];
    }

    View v;
    // The loop runs down to index 0, so the first child is shifted too.
    for (int i = getViewCount() - 1; i >= 0 ; i--) {
      v = getView(i);
      if (v instanceof FloatableView) {
        final FloatableView floatableView = (FloatableView) v;
        if (floatableView.isFloated() && !floatableView.isOnLeft()) {
          offsets[i] += targetSpan - _toTheLeft;
        }
      }
    }

  }

  /**
   * Overridden to cope with floats - the maximum span is unbounded when
   * {@link FloatUtils#floatsOnLeadingSide} finds a float among the children.
   */
  @Override
  protected final SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {

    SizeRequirements requirements = super.calculateMajorAxisRequirements(axis, r);

    if (getViewCount() == 0) {
      return requirements;
    }

    // For left-to-right text this checks for right floats, and for right-to-left text for left
    // floats.
    if (FloatUtils.floatsOnLeadingSide(this)) {
      requirements.maximum = Integer.MAX_VALUE;
    }

    return requirements;

  }

  /**
   * @return <code>true</code> if all of the children of this
   * paragraph are {@link LorvoriaImageView} instances.
   */
  public final boolean hasOnlyImageChildren() {

    // True for a view with no children.
    for (int i = 0, s = getViewCount(); i < s; i++) {
      if (!(getView(i) instanceof LorvoriaImageView)) return false;
    }

    return true;

  }

}

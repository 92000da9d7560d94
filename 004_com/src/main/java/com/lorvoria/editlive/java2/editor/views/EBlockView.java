package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.views.background.BackgroundPainter;
import com.lorvoria.editlive.java2.editor.views.border.BorderPainter;
import com.lorvoria.editlive.util.core.Ferret;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;

/**
 * Block view with support for floated child views, clearing, borders, backgrounds and annotations.
 */
public class EBlockView extends InsetBlockView implements Ferret, ClearView, AnnotatableView, BoxViewImplementation, ViewWithInsideAllocation {
    /**
     * Only assigned through setFloatManager; this class gets its float managers from viewUtils
     * rather than from this field.
     */
    private FloatManager _floatManager;
    /**
     * Clear value from the attributes: 1 clears both sides, 2 the right, 3 the left; any other
     * value clears nothing in addForClear.
     */
    private int _clearState;
    protected BorderPainter _border;
	private BackgroundPainter _background;
	/**
	 * Scratch rectangle reused for each child in paintChildren, so no rectangle is allocated per
	 * child; its contents hold only for the current loop iteration.
	 */
	private Rectangle tempRect = new Rectangle();
	/**
	 * Extra height that addFloatExtendingBeyondBottomOfView adds to the requirements so that
	 * floats reaching past the last child stay inside this block.
	 */
	public float _addedHeight = 0;
	private ViewAnnotationManager _viewAnnotationManager;
	protected ViewUtils viewUtils = new ViewUtils();

    /**
     * The painters come from overridable factory methods, so subclasses can supply their own
     * border and background painters.
     */
    public EBlockView(Element e, int axis) {
        super(e, axis);
        _border = createBorderPainter();
        _background = createBackgroundPainter();
    }

    /**
     * Neither painter is created here, so _border stays null; updateBorder and paintBorder skip a
     * null border.
     */
    public EBlockView(Element element, int axis, boolean forTestCode_Ridiculous_but_True) {
        super(element, axis);
    }

    public EBlockView(Element e) {
        this(e, Y_AXIS);
    }

    public FloatManager getFloatManager() {
        return _floatManager;
    }

    protected void setFloatManager(FloatManager manager) {
        _floatManager = manager;
    }

    protected BorderPainter createBorderPainter() {
        return new BorderPainter(getElement(), this);
    }

    protected BackgroundPainter createBackgroundPainter() {
        return new BackgroundPainter(this);
    }

	public void setViewAnnotationManager(ViewAnnotationManager viewAnnotationManager) {
		_viewAnnotationManager = viewAnnotationManager;
	}

	public ViewAnnotationManager getViewAnnotationManager() {
		return _viewAnnotationManager;
	}

	/**
	 * Called by the parent View as a result of our AttributeSet changing
	 */
	protected void setPropertiesFromAttributes() {
		// The superclass runs first so that updateBorder can then replace its insets with the
		// border's insets.
		super.setPropertiesFromAttributes();
		updateBorder();
		setClearState(getAttributes());
		updateAnnotationManager();
	}

	public void updateAnnotationManager() {
		_viewAnnotationManager.setPropertiesFromAttributes(this);
	}

	/**
	 * Re-initialises the border according to the current attributes.
	 */
	private void updateBorder() {
		// The background is only refreshed together with a border.
		if (_border != null) {
			_border.update();
			Insets i = _border.getInsets();
			// Insets are narrowed to short, so values outside the short range wrap around.
			setInsets((short)i.top, (short)i.left, (short)i.bottom, (short)i.right);
			_background.update();
		}
	}

	/**
	 * Paints the region of this View most represented by the given bounds with the given device context.
	 */
	public void paint(final Graphics graphics, final Shape allocation) {
		// Non-rectangular allocations are reduced to their bounds for painting; only the
		// annotation gets the original shape.
		final Rectangle alloc = allocation instanceof Rectangle ? (Rectangle)allocation : allocation.getBounds();
		paintBackground(graphics, alloc);
		// Non-floated children paint first and floated ones second, so floats are drawn over the
		// flowing content. The border then paints over both.
		paintChildren(graphics, alloc, false);
		paintChildren(graphics, alloc, true);
		paintBorder(graphics, alloc);
		paintAnnotation(graphics, allocation);
	}

	protected void paintAnnotation(final Graphics graphics, final Shape allocation) {
		_viewAnnotationManager.paint(graphics, allocation);
	}

    /**
     * This function iterates through the child views and calls their paint functions.
     * It is called twice: once for the non floated views and once for the floated views.
     * @param graphics  Graphics object to paint to.
     * @param alloc  The allocated region in which to paint.
     * @param paintFloated  Indicates to either paint only the floated views or only the non floated views.
     */
	private void paintChildren(final Graphics graphics, final Rectangle alloc, boolean paintFloated) {
		int count = getViewCount();
		int x = alloc.x + getLeftInset();
		int y = alloc.y + getTopInset();
		Rectangle clip = graphics.getClipBounds();
		for (int i = 0; i < count; i++) {
            View view = getView(i);

            if (skipView(paintFloated, view)) continue;
            
			tempRect.x = x + getOffset(X_AXIS, i);
			tempRect.y = y + getOffset(Y_AXIS, i);
			tempRect.width = getSpan(X_AXIS, i);
			tempRect.height = getSpan(Y_AXIS, i);
			// A non-floated div whose own box misses the clip is still painted if viewUtils
			// reports one of its child divs intersecting the clip.
			if (tempRect.intersects(clip) || (view instanceof DivView && !((DivView) view).isFloated() && viewUtils.isChildDivsIntersectRectangle((DivView) view, clip, tempRect.x, tempRect.y))) {
				paintChild(graphics, tempRect, i);
			}
		}
	}

    /**
     * Exactly one of the two paint passes paints each child.
     */
    private boolean skipView(boolean paintFloated, View view) {
        final boolean isViewFloated = viewUtils.isFloatedView(view);
        return (isViewFloated && !paintFloated) || (!isViewFloated && paintFloated);// on the first pass only do non floats, second pass only do floats
    }

    protected void paintBorder(Graphics graphics, Rectangle alloc) {
		if (_border != null) {
			_border.updateGridLines();
			_border.paint(graphics, alloc);
		}
	}

	/**
	 * Paints the background of this View.
	 *
	 * @param graphics  the current GraphicsContext
	 * @param alloc  the current Shape
	 */
	protected void paintBackground(Graphics graphics, Rectangle alloc) {
		_background.paint(graphics, alloc);
	}

    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
        return EViewUtilities.getNextVisualPositionFrom(this, pos, b, a, direction, biasRet);
    }

    public BorderPainter getBorderPainter() {
        return _border;
    }

    protected void setBorderPainter(BorderPainter border) {
        _border = border;
    }

    /** @see View#modelToView */
    public Shape modelToView(int pos, Shape shape, Position.Bias bias) throws BadLocationException {
        // Requires the container to be a JTextComponent with an ECaret; any other caret makes this
        // cast throw ClassCastException.
        ECaret caret = (ECaret) ((JTextComponent) getContainer()).getCaret();

        Shape s = null;
        if (!(this instanceof DivView)) {// ignore div views - the caret belongs to the children of the DivView
            s = viewUtils.modelToViewHelper(caret, pos, shape, bias, getElement(), getEndOffset());
        }
        
        // Div views, and positions the helper returns no shape for, use the superclass mapping.
        if(s!=null) {
            return s;
        } else {
            return super.modelToView(pos, shape, bias);
        }
    }

	/**
	 * Returns the child view displayed at the given point and sets <code>alloc</code> to its allocation.
	 * <ul>
	 * <li>If the point comes before the first view then the first view is returned.
	 * <li>Child divs are searched for a view displayed at this position.
	 * <li>Any floating views must be taken into account when calculating what is displayed where.
	 * <li>If no other view matches then the last view is returned.
	 * </ul>
	 */
	protected View getViewAtPoint(int x, int y, Rectangle alloc) {
		// The major coordinate is y for a vertical block and x for a horizontal one.
		int majorPoint;
        int allocMajor;
		if (getAxis() == Y_AXIS) {
			majorPoint = y;
            allocMajor = alloc.y;
		} else {
            majorPoint = x;
            allocMajor = alloc.x;
        }

		if (majorPointComesBeforeAllocation(majorPoint, allocMajor, getAxis())) {
			childAllocation(0, alloc);
			return getView(0);
		}

		FloatManager floatManager = viewUtils.getFloatManagerForChildContext(this);
		float leftFloatYPos = floatManager.getLeftAlignedFloatingViewYPosition(x, y);
		// The right-float lookup takes the distance from the right edge. With alloc.width 500 and
		// x 420 it gets 80.
		float rightFloatYPos = floatManager.getRightAlignedFloatingViewYPosition(alloc.width - x, y);

		// The tests run in order and the first match wins: child divs, then rows beside floats,
		// floating images in paragraphs, floated views, and finally plain spans.
		for (int i = 0; i < getViewCount(); i++) {
			View v = getView(i);

			if (v instanceof DivView) {
				int extraTopMargin = ((DivView) v).getExtraTopMargin();
				int xOffset = alloc.x + getOffset(X_AXIS, i);
				// The extra top margin added for clearing lies above the div's content, so the hit
				// area starts below it and is that much shorter.
				int yOffset = alloc.y + getOffset(Y_AXIS, i) + extraTopMargin;
				if (!((DivView) v).isFloated()) {
					if (viewUtils.isChildDivsAtPoint((DivView) v, x, y, xOffset, yOffset)) {
						childAllocation(i, alloc);
						return v;
					}
				} else {// this is a floated div view - special processing
					int childWidth = getSpan(X_AXIS, i);
					int childHeight = getSpan(Y_AXIS, i) - extraTopMargin;
					// Edges are inclusive here, unlike isPointHorizontallyInView.
					if (xOffset <= x && x <= xOffset + childWidth && yOffset <= y && y <= yOffset + childHeight) {
						childAllocation(i, alloc);
						return v;
					}
				}
			}

			if (!viewUtils.isFloatedView(v)) {
                if(isPointInViewWhenViewIsNotFloating(getAxis(), leftFloatYPos, rightFloatYPos, i, y)) {
                    if (isPointHorizontallyInView(i, alloc, x)) {
                        childAllocation(i, alloc);
                        return v;
                    }
                }
			}

			if (v instanceof EParagraphView) {
				int paragraphXOffset = getOffset(X_AXIS, i) + alloc.x;
				int paragraphYOffset = getOffset(Y_AXIS, i) + alloc.y;
				if (viewUtils.isPointInFloatingImage(x, y, (EParagraphView) v, paragraphXOffset, paragraphYOffset)) {
					childAllocation(i, alloc);
					return v;
				}
			}

			if (viewUtils.isFloatedView(v)) {
				if (isPointInFloatedView(x, alloc, leftFloatYPos, rightFloatYPos, i, v)) {
					childAllocation(i, alloc);
					return v;
				}
			} else if (isPointInNonFloatingView(alloc, majorPoint, allocMajor, getAxis(), i)) {
				childAllocation(i, alloc);
				return v;
			}
		}

		// default to last view in block
		childAllocation(getViewCount() - 1, alloc);
		return getView(getViewCount() - 1);
	}

    private boolean isPointHorizontallyInView(int childIndex, Rectangle allocation, int xPoint) {
        int xOffset = getOffset(X_AXIS, childIndex);
        int xSpan = getSpan(X_AXIS, childIndex);
        // Strict comparisons: a point exactly on either vertical edge of the child is outside it.
        return xPoint > allocation.x + xOffset && xPoint < allocation.x + xOffset + xSpan;
    }

    boolean isPointInViewWhenViewIsNotFloating(int axis, float floatingLeftImageYPosition, float floatingRightImageYPosition, int viewIndex, int yPoint) {
        // Float.MIN_VALUE marks "no float found". It is the smallest positive float, not a
        // negative value.
        if (floatingLeftImageYPosition != Float.MIN_VALUE) {
            int offset = getOffset(axis, viewIndex);
            int span = getSpan(axis, viewIndex);
            // A left float position alone decides. The right float position is only checked when
            // there is no left one, and it also requires yPoint within the child's span.
            if (offset <= floatingLeftImageYPosition && floatingLeftImageYPosition < offset + span) return true;
        } else if (floatingRightImageYPosition != Float.MIN_VALUE) {
            int offset = getOffset(axis, viewIndex);
            int span = getSpan(axis, viewIndex);
            if (offset <= floatingRightImageYPosition && floatingRightImageYPosition < offset + span && offset <= yPoint && yPoint <= offset + span) return true;
        }
        return false;
    }

    private boolean isPointInFloatedView(int x, Rectangle alloc, float leftFloatYPos, float rightFloatYPos, int viewIndex, View view) {
        if (xPosInFloat(x, alloc, view, X_AXIS, viewIndex) && yPosInFloat(alloc, Y_AXIS, leftFloatYPos, rightFloatYPos, viewIndex, view)) return true;
        return false;
    }

    private boolean xPosInFloat(int x, Rectangle alloc, View view, int axis, int viewIndex) {
        float floatWidth = getSpan(axis, viewIndex);
        FloatableView floatView = (FloatableView) view;
        // Starting from a copy of alloc, the child allocation is in the same coordinates as x.
        Rectangle childAllocation = new Rectangle(alloc);
        childAllocation(viewIndex, childAllocation);
        return viewUtils.isXPosInView(x, childAllocation, floatWidth, floatView, true) || viewUtils.isXPosInView(x, childAllocation, floatWidth, floatView, false);
    }

    private boolean yPosInFloat(Rectangle alloc, int axis, float floatingLeftViewYPosition, float floatingRightViewYPosition, int viewIndex, View view) {
        int offset = getOffset(axis, viewIndex);
        int span = getSpan(axis, viewIndex);
        if (view instanceof EBlockView) {
            // The clearing margin is excluded from the float's vertical hit range, the same as in
            // getViewAtPoint.
            int extraTopMargin = ((EBlockView) view).getExtraTopMargin();
            offset += extraTopMargin;
            span -= extraTopMargin;
        }
        if (floatingLeftViewYPosition != Float.MIN_VALUE) {
            if (offset <= floatingLeftViewYPosition && floatingLeftViewYPosition < offset + span) return true;
        } else if (floatingRightViewYPosition != Float.MIN_VALUE) {
            if (offset <= floatingRightViewYPosition && floatingRightViewYPosition < offset + span) return true;
        }
        return false;
    }

    private boolean isPointInNonFloatingView(Rectangle alloc, int majorPoint, int allocMajor, int axis, int i) {
        final int offset = getOffset(axis, i);
        final int span = getSpan(axis, i);

        if (offset < majorPoint && majorPoint < allocMajor + offset + span) {
            return true;
        } else {
            return false;
        }
    }

    private boolean majorPointComesBeforeAllocation(int majorPoint, int allocMajor, int axis) {
        // Compares against the first child's offset, so space in front of the first child counts
        // as before it.
        return majorPoint < allocMajor + getOffset(axis, 0);
    }

    /** javax.swing.text.CompositeView#changedUpdate(javax.swing.event.DocumentEvent, java.awt.Shape, javax.swing.text.ViewFactory) */
	public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
		// Attributes and insets are refreshed before the superclass handles the change. The float
		// manager is told last.
		setPropertiesFromAttributes();
        super.changedUpdate(e, a, f);
		viewUtils.getFloatManagerForChildContext(this).changeUpdate(e);
	}

    public void removeUpdate(DocumentEvent changes, Shape allocation, ViewFactory factory) {
		// The float manager processes the removal before the superclass removes the child views.
		viewUtils.getFloatManagerForChildContext(this).removeUpdate(changes);
		super.removeUpdate(changes, allocation, factory);
	}

    void setClearState(AttributeSet attributeSet) {
		_clearState = viewUtils.getClearAttribute(attributeSet);
	}

	public int getClearState() {
		return _clearState;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getExtraTopMargin() {
		return _border.getExtraTopMargin();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setExtraTopMargin(int extraTopMargin) {		
		// Both painters get the same margin so that the background and the border stay aligned.
		_border.setExtraTopMargin(extraTopMargin);
		_background.setExtraTopMargin(extraTopMargin);
	}

	public void preferenceChanged(View child, boolean width, boolean height) {
		super.preferenceChanged(child, width, height);
		updateBorder();
	}

    /** javax.swing.text.BoxView#layoutMinorAxis(int, int, int[], int[]) */
	protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
		int count = getViewCount();
		// Selects CSS WIDTH for the X axis and HEIGHT for the Y axis. The local named width holds
		// either one.
		Object key = (axis == X_AXIS) ? CSS.Attribute.WIDTH : CSS.Attribute.HEIGHT;

		for (int i = 0; i < count; i++) {
			View view = getView(i);
			int min = (int) view.getMinimumSpan(axis);
			int max = (int) view.getMaximumSpan(axis);

			AttributeSet attributeSet = view.getAttributes();
			Object width = attributeSet.getAttribute(key);
			ELengthValue cssLengthValue = ELengthValue.parseCSSValue(width);

			// A percentage fixes the span at that share of targetSpan, but never below the child's
			// minimum. For example, 50% of 600 with a minimum of 200 gives 300, and with a minimum
			// of 400 gives 400.
			if (cssLengthValue != null && cssLengthValue.isPercentage()) {
				min = Math.max((int) cssLengthValue.getValue(targetSpan), min);
				max = min;
			}

			// A child narrower than the target is placed by its alignment. With target 600, max
			// 300 and alignment 0.5 the offset is 150.
			if (max < targetSpan) {
				float align = view.getAlignment(axis);
				offsets[i] = (int) ((targetSpan - max) * align);
				spans[i] = max;
			} else {
				offsets[i] = 0;
				// Otherwise the child fills the target, or overflows it when its minimum is
				// larger.
				spans[i] = Math.max(min, targetSpan);
			}

            if(view instanceof DivView) {
                DivView divChild = (DivView) view;
                // A fitting float is pushed past the floats already on its side unless its clear
                // state clears that side. Left floats move right by the left inset, and right
                // floats move left by the right inset.
                if (divChild.isFloated() && viewUtils.doesViewFitWhenFloated(divChild)) {
                    FloatManager floatManager = viewUtils.getFloatManagerForContext(divChild);
                    int clearState = divChild.getClearState();
                    // clear states: 1 = both, 2 = right, 3 = left
                    if (divChild.isOnLeft()) {
                        if (clearState != 3 && clearState != 1) {
							offsets[i] = (int) (offsets[i] + floatManager.getLeftInsetOfView(divChild));
                        }
                    } else {
                        if (clearState != 2 && clearState != 1) {
                            offsets[i] = (int) (offsets[i] - floatManager.getRightInset(divChild));
                        }
                    }
                }
			}
		}
	}

	/**
	 * Widened from protected to public; the behaviour is the superclass's.
	 */
	public int getOffset(int axis, int childIndex) {
		return super.getOffset(axis, childIndex);
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>The major axis is broken up into 3 loops:
	 * <ul>
	 * <li>The first loop gets the preferred span of each child view.
	 * <li>The second loop compares the target span with the total
	 * preferred span and adjusts views according to their
	 * max/min span and flexibility.
	 * <li>The third loop calculates the offsets of each child view within
	 * the major axis of the CompositeView.
	 * </ul>
	 *
	 */
	protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
		long preferred = layoutMajorAxisFirstPass(axis, spans);
		// Zero-initialised. Floats that fit, and every child when no adjustment is needed, keep a
		// diff of 0.
		int[] diffs = new int[getViewCount()];
		float adjustmentFactor = layoutMajorAxisSecondPass(targetSpan, axis, spans, preferred, diffs);
		layoutMajorAxisFinalAdjustments(offsets, spans, adjustmentFactor, diffs);
	}

	/**
	 * The first loop gets the preferred span of each child view. Call
	 * preferenceChanged() on any clear views whose extra top margin
	 * has changed.
	 * @param axis  The axis to do the layout along
	 * @param spans  Then int array into which all the child spans will be placed
	 * @return  The total perferred span of all children.
	 */
	protected long layoutMajorAxisFirstPass(int axis, int[] spans) {
		long preferred = 0;
		for (int i = 0; i < getViewCount(); i++) {
			View view = getView(i);
			spans[i] = (int) view.getPreferredSpan(axis);
			// A float that fits beside content adds nothing to the total. A float that does not
			// fit takes space like normal content.
			if (!viewUtils.isFloatedView(view) || !viewUtils.doesViewFitWhenFloated(view)) {
				preferred += spans[i];
			}

			if (view instanceof ClearView) {
				// The long result is narrowed to int.
				int addForClear = (int) addForClear(view);
				ClearView clearView = (ClearView) view;
				int currentTop = clearView.getExtraTopMargin(); 
				// preferenceChanged is only called when the clearing margin actually changes, so
				// an unchanged layout does not invalidate the child again.
				if (addForClear != currentTop) {
					clearView.setExtraTopMargin(addForClear);
					view.preferenceChanged(view, true, true);
				}
			}
		}
		return preferred;
	}

	/**
	 * The second loop compares the target span with the total
	 * preferred span and adjusts views according to their
	 * max/min span and flexibility.
	 * @param targetSpan  The desired span along the given axis
	 * @param axis  The axis to do the layout along
	 * @param spans  Then int array into which all the child spans will be placed
	 * @param preferred  The total perferred span of all children.
	 * @param diffs  Empty diffs array that will only be set if the desired layout is different from the perferred layout.
	 * @return  a factor to tell how much to adjust the actual element sizes (compared with the total).
	 */
	protected float layoutMajorAxisSecondPass(int targetSpan, int axis, int[] spans, long preferred, int[] diffs) {
		// A positive value grows children toward their maximum spans, and a negative value shrinks
		// them toward their minimums.
		long desiredAdjustment = targetSpan - preferred;
		float adjustmentFactor = 0f;
		if (desiredAdjustment != 0) {// if it is we don't need to do any adjustment
			long totalSpan = 0;
			for (int i = 0; i < getViewCount(); i++) {
				View view = getView(i);
				if (!viewUtils.isFloatedView(view) || !viewUtils.doesViewFitWhenFloated(view)) {
					int tmp;
					if (desiredAdjustment < 0) {
						tmp = (int) view.getMinimumSpan(axis);
						diffs[i] = spans[i] - tmp;
					} else {
						tmp = (int) view.getMaximumSpan(axis);
						diffs[i] = tmp - spans[i];
					}
					totalSpan += tmp;
				}
			}
			// determine what total percentage of diff is necessary to
			// accomodate desiredAdjustment
			float maximumAdjustment = Math.abs(totalSpan - preferred);
			adjustmentFactor = desiredAdjustment / maximumAdjustment;
			adjustmentFactor = Math.min(adjustmentFactor, 1.0f);
			adjustmentFactor = Math.max(adjustmentFactor, -1.0f);
		}
		return adjustmentFactor;
	}

	/**
	 * The third loop calculates the offsets of each child view within
	 * the major axis of the CompositeView.
	 * @param offsets  The int array to place all the child positions into
	 * @param spans  Then int array into which all the child spans are placed
	 * @param adjustmentFactor  a factor to tell how much to adjust the actual element sizes (compared with the total).
	 * @param diffs  The per child differences calculated in the second pass.
	 */
	protected void layoutMajorAxisFinalAdjustments(int[] offsets, int[] spans, float adjustmentFactor, int[] diffs) {
		int totalOffset = 0;
		for (int i = 0; i < getViewCount(); i++) {
			offsets[i] = totalOffset;
			View view = getView(i);

			// For views that viewUtils reports as not fitting when floated, the previous child's
			// span is added and the running offset moves with it.
			if (!viewUtils.doesViewFitWhenFloated(view) && i > 0) {// add the previous view's span to the offset
				offsets[i] += spans[i-1];// previous view working span
				totalOffset = offsets[i];
			}

			if (!viewUtils.isFloatedView(view)) {// floated views do not advance the total offset
				if (adjustmentFactor != 0f) {
					// Each span changes by factor × diff, rounded. A factor of -0.5 with a diff of
					// 30 shrinks the span by 15.
					float adjF = adjustmentFactor * diffs[i];
					spans[i] += Math.round(adjF);
				}
				// The running offset is capped at Integer.MAX_VALUE instead of overflowing int.
				totalOffset = (int) Math.min((long) totalOffset + (long) spans[i], (long) Integer.MAX_VALUE);
			}
		}
	}	
	
	/**
	 * Calculate the height that needs to be added to the top of the view to push it past the largest opposite float
	 * according to the view clear state.
	 * @param view  The view yet to be layed out. The somewhere in the parent containing view is a FloatManager
	 * whith the current state of the current row setup in it (currently allocated with the exclusion areas of the
	 * parent row for each floated child).
	 * @return  The height to add to this view to clear any opposite floats according to the clear state of the view.
	 */
	public long addForClear(View view) {
		// Views that are not ClearView, and clear states other than 1–3, get no extra height.
		if (!(view instanceof ClearView)) return 0;
		FloatManager floatManager = viewUtils.getFloatManagerForContext(view);
		int clearState = ((ClearView) view).getClearState();
		switch (clearState) {
			case 1:// both
				return (long) floatManager.getRemainingHeightAtView(view);
			case 2:// right
				return (long) floatManager.getRemainingRightHeightAtView(view);
			case 3:// left
				return (long) floatManager.getRemainingLeftHeightAtView(view);
		}
		return 0;
	}
	
	/**
	 * Sums the requirements of the non floated children along the major axis. If the CSS width or height
	 * for the axis is explicitly set (not as a percentage) the superclass calculation is used instead.
	 */
	protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
		if (r == null) {
			r = new SizeRequirements();
		}
		CSS.Attribute cssLength;
		if (axis == X_AXIS) {
			cssLength = CSS.Attribute.WIDTH;
		} else {
			cssLength = CSS.Attribute.HEIGHT;
		}
		// An explicit length that is not a percentage defers to the superclass.
		if (cssAttributeExplicitlySet(cssLength)) {
			return super.calculateMajorAxisRequirements(axis, r);
		}

		float min = 0;
		float pref = 0;
		float max = 0;
		int count = getViewCount();
		for (int i = 0; i < count; i++) {
			View view = getView(i);
			// Floats are left out so that they do not enlarge this block's requirements.
			if (view instanceof FloatableView && ((FloatableView) view).isFloated()) {
				// don't want floated views forcing other content further over
			} else {
				min += view.getMinimumSpan(axis);
				pref += view.getPreferredSpan(axis);
				max += view.getMaximumSpan(axis);
			}
		}
		// Alignment is always centred.
		r.alignment = 0.5f;
		// The float sums are truncated to int.
		r.minimum = (int) min;
		r.preferred = (int) pref;
		r.maximum = (int) max;
		return r;
	}

	private boolean cssAttributeExplicitlySet(Object attribute) {
		Object cssLengthAttribute = getAttributes().getAttribute(attribute);
		// A value counts as a percentage when it ends in % after trimming, for example " 50% ",
		// and then it is not treated as explicitly set.
		return cssLengthAttribute != null && !cssLengthAttribute.toString().trim().endsWith("%");
	}

	protected SizeRequirements calculateMajorAxisRequirementsHelper(int axis, SizeRequirements r, FloatManager floatManager) {
		SizeRequirements req = super.calculateMajorAxisRequirements(axis, r);
		return addFloatExtendingBeyondBottomOfView(req, floatManager);
	}

	protected SizeRequirements addFloatExtendingBeyondBottomOfView(SizeRequirements req, FloatManager floatManager) {
		// The last child is the reference for where the element ends.
		View childView = getView(getViewCount() - 1);
		float viewHeight;
		// An explicit height uses this view's own preferred span; otherwise the last child's
		// height is used.
		if (cssAttributeExplicitlySet(CSS.Attribute.HEIGHT)) {
			viewHeight = req.preferred;
		} else {
			viewHeight = childView.getPreferredSpan(Y_AXIS);
		}
		float endOfElementYPosition = calculateEndOfElementYPosition(floatManager, viewHeight, childView);
		float toAdd = floatManager.getRemainingHeightAtYPosition(endOfElementYPosition, childView);
		_addedHeight = toAdd;
		// The same amount is added to minimum, preferred and maximum. A float reaching 40 past the
		// end adds 40 to each.
		req.minimum += toAdd;
		req.preferred += toAdd;
		req.maximum += toAdd;
		return req;
	}

	float calculateEndOfElementYPosition(FloatManager floatManager, float viewHeight, View childView) {
		// Adds the container's top inset to the child's float-manager position and height.
		return floatManager.calculateYPosition(childView) + viewHeight + getContainer().getInsets().top;
	}

	public String getToolTipText(float x, float y, Shape shape) {
		return _viewAnnotationManager.getToolTipText(x, y, viewUtils.convertToRectangle(shape));
	}

	public Cursor getCursorFor(MouseEvent event, int pos, Point point, Rectangle a) {
		return _viewAnnotationManager.getCursorFor(event, pos, a, point);
	}

    /**
     * Widened from protected to public; the behaviour is the superclass's.
     */
    public int getSpan(int axis, int childIndex) {
        return super.getSpan(axis, childIndex);
    }

    protected float getAddedHeight() {
        return _addedHeight;
    }

	/**
	 * Widened to public; the behaviour is the superclass's.
	 */
	public Rectangle getInsideAllocation(Shape allocation) {
		return super.getInsideAllocation(allocation);
	}

}

package com.lorvoria.editlive.java2.editor.view;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.java2.editor.caret.CaretState;
import com.lorvoria.editlive.java2.editor.css.CssLength;
import com.lorvoria.editlive.java2.editor.views.background.BackgroundPainter;
import com.lorvoria.editlive.java2.editor.views.decoration.Decorator;
import com.lorvoria.editlive.java2.editor.views.floats.ExtentMode;
import com.lorvoria.editlive.java2.editor.views.floats.FloatBounds;
import com.lorvoria.editlive.java2.editor.views.floats.FloatCalc;
import com.lorvoria.editlive.java2.editor.views.floats.FloatLayout;
import com.lorvoria.editlive.java2.editor.views.floats.FloatModes;
import com.lorvoria.editlive.java2.editor.flow.FloatSide;
import com.lorvoria.editlive.java2.editor.views.FloatableView;
import com.lorvoria.editlive.recovery.LoadTimeoutError;
import com.lorvoria.editlive.recovery.load.LoadMonitor;
import com.lorvoria.editlive.util.core.CssUrls;
import com.lorvoria.editlive.util.geometry.ViewGeometry;
import com.lorvoria.either.Pair;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;

/**
 * Block view stacked along the Y axis that takes floating children into account for layout,
 * painting and hit-testing. It keeps a float mode, border insets from the decorator and
 * annotations up to date from the element's attributes.
 */
public class StyledBlockView extends BaseBlockView implements FloatAware, ShapeAllocator, FloatModes {

  private FloatLayout floatLayout;
  private FloatSide floatMode = FloatSide.NONE;
  public Decorator decorator;
  private BackgroundPainter backgroundPainter;
  private TagViewAnnotations annotationManager;
  private final LoadMonitor layoutGuard;
  /**
   * Child spans recorded by calculateFloatAwareRequirements and compared in the next
   * layoutMajorAxis. Null until that method has run past its explicit-size check.
   */
  private int[] previousSpans;

  public final FloatLayout getFloatLayout() {
    return floatLayout;
  }

  protected final void setFloatLayout(final FloatLayout floatLayout) {
    this.floatLayout = floatLayout;
  }

  public StyledBlockView(final Element element, final LoadMonitor layoutGuard) {
    super(element, View.Y_AXIS);
    this.layoutGuard = layoutGuard;
    decorator = new Decorator(getElement(), this);
    backgroundPainter = createBackgroundPainter();
  }

  protected BackgroundPainter createBackgroundPainter() {
    return new BackgroundPainter(this);
  }

  @Override
  public void setViewAnnotationManager(final TagViewAnnotations annotationManager) {
    this.annotationManager = annotationManager;
  }

  @Override
  protected void setPropertiesFromAttributes() {
    super.setPropertiesFromAttributes();
    // Insets and background are refreshed only while a decorator is set. Reset must come first so
    // the insets reflect the current attributes.
    if (decorator != null) {
      decorator.reset();
      final ImmutableInsets borderInsets = decorator.getInsets();
      // setInsets takes shorts, so a border inset above 32767 wraps.
      setInsets(
              ((short) borderInsets.top),
              ((short) borderInsets.left),
              ((short) borderInsets.bottom),
              ((short) borderInsets.right));
      backgroundPainter.update();
    }
    // Recomputed on every attribute refresh. A parent's layoutMinorAxis reads this field directly
    // from floated child sections.
    floatMode = ViewGeometry.floatSideOf(getAttributes());
    annotationManager.updateAnnotations(this);
  }

  @Override
  public void paint(final Graphics g, final Shape s) {
    final Rectangle a = (s instanceof Rectangle) ? ((Rectangle)s) : s.getBounds();
    // Order matters: background first, then flowing children, then floats on top of them, then
    // borders and annotations over everything.
    paintBackground(g, a);
    paintChildren(g, a, false);    
    paintChildren(g, a, true);
    paintDecorations(g, a);
    paintAnnotations(g, s);
  }

  protected final void paintAnnotations(Graphics g, Shape s) {
    annotationManager.paintAnnotations(g, s);
  }

  private void paintChildren(final Graphics g, final Rectangle a, final boolean paintFloats) {
    final int n = getViewCount();
    final int x = a.x + getLeftInset();
    final int y = a.y + getTopInset();
    final Rectangle rc = g.getClipBounds();
    final Rectangle childRect = new Rectangle();
    for (int i = 0; i < n; i++) {
      final View child = getView(i);
      final boolean childFloating = ViewGeometry.isFloatingView(child);
      // True when the child's floating state does not match the current pass. Each child is
      // therefore painted in exactly one of the two passes.
      final boolean orderedWrong = childFloating && !paintFloats || !childFloating && paintFloats;
      if (!orderedWrong) {
        childRect.x = x + getOffset(X_AXIS, i);
        childRect.y = y + getOffset(Y_AXIS, i);
        childRect.width = getSpan(X_AXIS, i);
        childRect.height = getSpan(Y_AXIS, i);
        if (childRect.intersects(rc)) {
          paintChild(g, childRect, i);
        } else {
          // Do we have embedded subsections that float that may intersect?
          if (child instanceof FloatedSectionView && !((FloatableView) child).isFloated() &&
                  ViewGeometry.intersectsFloat((FloatedSectionView)child, rc, childRect.x, childRect.y)) {
            paintChild(g, childRect, i);
          }
        }
      }
    }
  }

  protected void paintDecorations(final Graphics g, final Rectangle a) {
    if (decorator != null) {
      decorator.prepare();
      decorator.paint(g, a);
    }
  }

  protected void paintBackground(final Graphics g, final Rectangle a) {
    backgroundPainter.paint(g, a);
  }

  @Override
  public int getNextVisualPositionFrom(final int pos, final Position.Bias b, final Shape a, final int direction, final Position.Bias[] biasRet) throws BadLocationException {
     return VisualPositionNavigator.getNextVisualPosition(this, pos, b, a, direction, biasRet);
  }

  public final Decorator getDecorator() {
    return decorator;
  }

  @Override
  public Shape modelToView(final int pos, final Shape a, final Position.Bias b) throws BadLocationException {
    // The container must be a JTextComponent whose caret is a CaretState, otherwise the casts
    // throw.
    final CaretState caret = (CaretState) ((JTextComponent) getContainer()).getCaret();
    Shape model2ViewCache = null;
    // Floated sections use the default mapping.
    if (!(this instanceof FloatedSectionView)) {
      model2ViewCache = ViewGeometry.modelToFloatView(caret, pos, a, b, getElement(), getEndOffset());
    }
    // A null float mapping falls back to the box view's default mapping.
    return model2ViewCache == null ? super.modelToView(pos, a, b) : model2ViewCache;
  }

  /**
   * Fetches the child view to use as a place to start looking for
   * the given point, taking floating children into account.
   *
   * @param x the x position
   * @param y the y position
   * @param alloc the allocated region for the child view
   * @return the child view
   */
  @Override
  protected View getViewAtPoint(final int x, final int y,
                                          final Rectangle alloc) {
    final boolean vertical = getAxis() == Y_AXIS;
    final int pointCoord = vertical ? y : x;
    final int startOffset = vertical ? alloc.y : alloc.x;

    // Special case: if point is before our starting offset,
    // treat it as though it's inside the first view.
    if (pointCoord < startOffset + getOffset(getAxis(), 0)) {
      childAllocation(0, alloc);
      return getView(0);
    }

    // Clearances beside any floats at this point.
    final FloatLayout layout = ViewGeometry.floatLayoutOf(this);
    final float leftBound = layout.leftClearance(x, y);
    // The right clearance is queried with the distance from the right edge of alloc, not with x.
    final float rightBound = layout.rightClearance(alloc.width - x, y);

    final int n = getViewCount();
    // Checks run in a fixed order and the first match wins: floated sections, floats inside
    // unfloated sections, clearance beside floats, alignable views, then plain span. Reordering
    // changes which child receives clicks.
    for (int i = 0; i < n; i++) {
      final View child = getView(i);
      // Check for the special case that this view is a floatable and intersects the point...
      if (child instanceof FloatedSectionView) {
         final int offsetX = alloc.x + getOffset(X_AXIS, i);
         final int offsetY = alloc.y + getOffset(Y_AXIS, i);
         if (((FloatableView) child).isFloated()) {
          final int spanX = getSpan(X_AXIS, i);
          final int spanY = getSpan(Y_AXIS, i);
          // Both edges are inclusive, so a point on a floated section's border selects it.
          if (offsetX <= x && x <= offsetX + spanX &&
                  offsetY <= y && y <= offsetY + spanY) {
            childAllocation(i, alloc);
            return child;
          }
        } else {
          // Return the child if the point lies within one of its floats
          if (ViewGeometry.floatContainsPoint((FloatedSectionView) child, x, y, offsetX,  offsetY)) {
            childAllocation(i, alloc);
            return child;
          }
        }
      }
      if (!ViewGeometry.isFloatingView(child)) {
        // A clearance beside a float falls within this child's span
        if (within(getAxis(), i, leftBound, rightBound, y)) {
          // The horizontal offset must also be within this view
          if (fuzzyInHorizontalOffset(i, x, alloc)) {
            childAllocation(i, alloc);
            return child;
          }
        }
      }
      // Add a special case for alignableviews, to delegate decisions to them
      if (child instanceof AlignableView) {
        int offsetX = alloc.x + getOffset(X_AXIS, i);
        int offsetY = alloc.y + getOffset(Y_AXIS, i);
        if (ViewGeometry.alignableContains(x, y, (AlignableView) child, offsetX, offsetY)) {
          childAllocation(i, alloc);
          return child;
        }
      }

      final boolean candidate;
      if (ViewGeometry.isFloatingView(child)) {
        final float childSpan = getSpan(X_AXIS, i);
        final Rectangle childAt = new Rectangle();
        childAllocation(i, childAt);
        candidate = selectFloat(x, childAt, (FloatableView) child, childSpan, i, leftBound, rightBound);
      } else {
        final int offset = getOffset(getAxis(), i);
        final int span = getSpan(getAxis(), i);
        candidate = startOffset + offset <= pointCoord && pointCoord < startOffset + offset + span;
      }
      if (candidate) {
        childAllocation(i, alloc);
        return child;
      }
    }

    // We are below everything. Select the last element.
    childAllocation(n - 1, alloc);
    return getView(n - 1);
  }

  /**
   * Was the hit point strictly inside the horizontal span
   * of the view at the given index.
   *
   * @param i the index
   * @param x the x coord
   * @param alloc allocation of this view
   * @return true if the x coord lies inside the view's horizontal span.
   */
  private boolean fuzzyInHorizontalOffset(final int i, final int x, final Rectangle alloc) {
    // Bounds are strict, so a point exactly on either edge is not inside. For example, with
    // alloc.x 10, offset 5 and span 20, only x from 16 to 34 counts.
    final int offset = getOffset(X_AXIS, i);
    final int spanX = getSpan(X_AXIS, i);
    return x > alloc.x+offset && x < (alloc.x+offset) + spanX;
  }

  /**
   * Does the left clearance, or failing that the right clearance, lie within the
   * vertical span of the given view.
   *
   * @param i the index
   * @param leftBound the left clearance, or {@link Float#MIN_VALUE} if none
   * @param rightBound the right clearance, or {@link Float#MIN_VALUE} if none
   * @return true if the clearance lies within the view's vertical span.
   */
  private boolean verticalOffset(int i, float leftBound, float rightBound) {
    final int start = getOffset(Y_AXIS, i);
    final int span = getSpan(Y_AXIS, i);
    // Float.MIN_VALUE is compared by equality as the "no clearance" marker. A left clearance, when
    // present, is used and the right one is ignored. The range is half-open.
    if (leftBound != Float.MIN_VALUE) {
      return start <= leftBound && leftBound < start+span;
    } else if (rightBound != Float.MIN_VALUE) {
      return start <= rightBound && rightBound < start+ span;
    }
    return false;
  }

  /**
   * Does the left clearance, or failing that the right clearance, lie within the
   * span of the given view along the given axis. The right clearance also
   * requires the y coord to lie within that span.
   *
   * @param axis the axis to check
   * @param i the index
   * @param leftBound the left clearance, or {@link Float#MIN_VALUE} if none
   * @param rightBound the right clearance, or {@link Float#MIN_VALUE} if none
   * @param y the y coord
   * @return true if the clearance lies within the view's span.
   */
  private boolean within(final int axis, final int i, final float leftBound, final float rightBound, final int y) {
    if (leftBound != Float.MIN_VALUE) {
      final int offset = getOffset(axis, i);
      final int span = getSpan(axis, i);
      return offset <= leftBound && leftBound < offset + span;
    } else if (rightBound != Float.MIN_VALUE) {
      final int offset = getOffset(axis, i);
      final int span = getSpan(axis, i);
      // Only the right clearance also needs y inside the span, inclusive at both ends.
      return offset <= rightBound && rightBound < offset + span && offset <= y && y <= offset + span;
    } else {
      return false;
    }
  }

  /**
   * Is this a float that we may select at the given point.
   *
   * @param x the x offset to consider.
   * @param childAt the local allocation of the floatable view.
   * @param floatable the floatable view
   * @param childSpan the width of that view
   * @param i the index of the floatable view
   * @param leftBound the left clearance, or {@link Float#MIN_VALUE} if none
   * @param rightBound the right clearance, or {@link Float#MIN_VALUE} if none
   * @return true if the float is hit and a clearance lies within its vertical span
   */
  private boolean selectFloat(final int x, final Rectangle childAt, final FloatableView floatable, final float childSpan,
                              final int i, final float leftBound, final float rightBound) {
    // Either variant of floatHit is enough for a hit.
    if (ViewGeometry.floatHit(x, childAt, childSpan, floatable, true) ||
            ViewGeometry.floatHit(x, childAt, childSpan, floatable, false)) {
      return verticalOffset(i, leftBound, rightBound);
    } else {
      return false;
    }
  }

  /**
   * Refreshes the properties, forwards the change and invalidates the float bounds.
   *
   * @param ev the change
   * @param shape the allocation of this view
   * @param vf the view factory
   */
  @Override
  public void changedUpdate(final DocumentEvent ev, final Shape shape, final ViewFactory vf) {
    // Properties are refreshed before forwarding so children see the new insets and float mode.
    // Float bounds are invalidated afterwards because either step can move floats.
    setPropertiesFromAttributes();
    super.changedUpdate(ev, shape, vf);
    ViewGeometry.floatLayoutOf(this).invalidateBounds();
  }

  @Override
  public void removeUpdate(final DocumentEvent e, final Shape a, final ViewFactory f) {
    // The float layout is told of the removal before the child views are removed.
    ViewGeometry.floatLayoutOf(this).remove(e);
    super.removeUpdate(e, a, f);
  }

  @Override
  public final FloatSide getFloatMode() {
    return floatMode;
  }

  /**
   * Lays out the children along the minor axis, resolving percentage sizes
   * and shifting fixed-size floated sections beside their floats.
   *
   * @param targetSpan the total span to layout within on the minor axis
   * @param axis either X_AXIS or Y_AXIS
   * @param offsets the offsets into the given span for each view
   * @param spans the span required for each view
   */
  @Override
  protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets,
                                 int[] spans) {
    final int viewCount = getViewCount();
    final CSS.Attribute spanProp = axis == X_AXIS ? CSS.Attribute.WIDTH : CSS.Attribute.HEIGHT;
    for (int i = 0; i < viewCount; i++) {
      final View view = getView(i);
      int min = (int)view.getMinimumSpan(axis);
      int max = (int)view.getMaximumSpan(axis);

      final Object value = view.getAttributes().getAttribute(spanProp);
      final CssLength skewLen;
      // A percentage width or height is resolved against targetSpan and pins both min and max, but
      // never below min. With targetSpan 400 and width 50%, min 120 gives 200; min 250 gives 250.
      if ((skewLen = CssLength.parse(value)) != null &&
              skewLen.isPercentage()) {
        min = (max = Math.max((int)skewLen.resolve(targetSpan),min));
      }

      if (max < targetSpan) {
        // can't make the child this wide, align it
        float align = view.getAlignment(axis);
        // With targetSpan 400, max 200 and alignment 0.5, the offset is (400 - 200) * 0.5 = 100.
        offsets[i] = (int) ((targetSpan - max) * align);
        spans[i] = max;
      } else {
        offsets[i] = 0;
        spans[i] = Math.max(min, targetSpan);
      }
      if (view instanceof FloatedSectionView) {
        FloatedSectionView section = (FloatedSectionView)view;
        // Fixed-size floated sections are shifted beside the outer floats, unless their own float
        // mode already covers that side: LEFT or BOTH on the left, RIGHT or BOTH on the right.
        if (section.isFloated() && ViewGeometry.hasFixedSize(section)) {
          FloatLayout layout = ViewGeometry.outerFloatLayoutOf(section);
          // Every FloatedSectionView must be a StyledBlockView for this cast.
          FloatSide sectionFloatMode = ((StyledBlockView) section).floatMode;
          if (section.isOnLeft()) {
            if (sectionFloatMode != FloatModes.LEFT && sectionFloatMode != FloatModes.BOTH) {
              offsets[i] += layout.leftOffset(section);
            }
          } else {
            if (sectionFloatMode != FloatModes.RIGHT && sectionFloatMode != FloatModes.BOTH) {
              offsets[i] -= layout.rightOffset(section);
            }
          }
        }
      }
    }
  }

  @Override
  public int getOffset(final int axis, final int index) {
    return super.getOffset(axis, index);
  }

  /**
   * Perform layout for the major axis of the box (i.e. the
   * axis that it represents).  The results of the layout are
   * placed in the given arrays which represent the allocations
   * to the children along the major axis.
   *
   * @param targetSpan the total span to layout in
   * @param axis       either X_AXIS or Y_AXIS
   * @param offsets    receives the offset of each child
   * @param spans      receives the span of each child
   */
  @Override
  protected void layoutMajorAxis(final int targetSpan, final int axis, final int[] offsets, final int[] spans) {
    final int n = getViewCount();
    // With no children the arrays are left untouched. This return also guarantees child 0 exists
    // for the float bounds below.
    if (n == 0) {
      return;
    }
    try {
      // Spans are summed as long to avoid int overflow. Fixed-size floats are left out so they
      // take none of the target span.
      long total = 0;
      for (int i = 0; i < n; i++) {
        final View v = getView(i);
        spans[i] = (int) v.getPreferredSpan(axis);
        if (!(ViewGeometry.isFloatingView(v) && ViewGeometry.hasFixedSize(v))) {
          // Fixed-size floating views are left out of the total.
          total += spans[i];
        }
      }

      // calculate the adjustments to the spans. This tries to lay out the
      // views so that they fit within the target span.  If their preferred
      // sizes are larger, the views are adjusted towards their minimum.
      // If their preferred sizes are less, the views are adjusted towards
      // their maximum.
      final int[] diffs = new int[n];
      // A negative value means the children want more than fits, so they shrink toward their
      // minimum. A positive value means they grow toward their maximum.
      long netDiff = targetSpan - total;
      final float adjustmentWeight;
      if (netDiff != 0) {
        long totalDiff = 0;
        for (int i = 0; i < n; i++) {
          final View v = getView(i);
          if (ViewGeometry.isFloatingView(v) && ViewGeometry.hasFixedSize(v)) {
            // We exclude floating (and fixed) views from expansion/compression
            continue;
          }
          int diff;
          if (netDiff < 0) {
            diff = (int) v.getMinimumSpan(axis);
            diffs[i] = spans[i] - diff;
          } else {
            diff = (int) v.getMaximumSpan(axis);
            diffs[i] = diff - spans[i];
          }
          // totalDiff sums the raw minimum or maximum spans, so |totalDiff - total| is the room
          // left to adjust. With target 100, preferred spans 60 and 60, and minima 40 and 50:
          // netDiff is -20 and the room is |90 - 120| = 30. The weight is -0.667, and diffs of 20
          // and 10 become -13 and -7, which sum to -20.
          totalDiff += diff;
        }

        // weight that determines how much of the adjustment to apply to
        // each view.
        adjustmentWeight = Math.max(Math.min(((float) netDiff / (Math.abs(totalDiff - total))), 1.0f), -1.0f);
      } else {
        adjustmentWeight = 0.0f;
      }

      // The first element of the pair must be a Float.
      final int cursorStart = (int) ((Float) FloatCalc.initialCursor(this,
              ViewGeometry.floatLayoutOf(this).getBounds()).first).floatValue();
      final FloatBounds floatBounds = ViewGeometry.floatLayoutOf(getView(0)).getBounds();
      Pair totalExtent = FloatCalc.extentOf(this, floatBounds, ExtentMode.ALL);

      Pair cursor = Pair.of(0f, totalExtent.second);
      // Each offset depends on the cursor advanced past all earlier children, so children must be
      // visited in order.
      for (int i = 0; i < n; i++) {
        final View v = getView(i);
        offsets[i] = FloatCalc.allocatedSpan(v, this, cursorStart, floatBounds, totalExtent, cursor);
        if (ViewGeometry.isFloatingView(v)) {
          final float thisW = CssUrls.floatWidth(v);
          if (thisW > 0 && i > 0) {
            View prev = getView(i-1);
            if ( ViewGeometry.isFloatingView(prev) && ViewGeometry.isFloatingView(this) ) {
              float curW = CssUrls.floatWidth(this);
              float prevW = CssUrls.floatWidth(prev);
              // When this view is narrower than both floats together, place this float after the previous one.
              if (curW > 0 && prevW > 0 && curW < prevW + thisW) {
                offsets[i] += spans[i-1];
              }
            }
          }
        } else if (adjustmentWeight != 0) {
          // Only non-floating children are stretched or shrunk; floats keep their preferred span.
          final float adjs = adjustmentWeight * diffs[i];
          spans[i] += Math.round(adjs);
        }
        cursor = FloatCalc.advanceCursor(v, cursor, floatBounds);
      }

      if (previousSpans != null) {
        // Mark the first child whose span moved by more than a pixel since the requirements pass as changed.
        for (int i = 0, j = getViewCount(); i < j; i++) {
          // Only the first child whose span moved by more than one pixel is marked changed. The
          // loop stops there.
          if (Math.abs(getSpan(axis, i) - previousSpans[i]) > 1) {
            final View dirtyView = getView(i);
            dirtyView.preferenceChanged(dirtyView, true, true);
            FloatLayout.invalidate(dirtyView);
            break;
          }
        }
      }
    } catch (OutOfMemoryError e) {
      // All children are dropped to release memory, and the failure is reported as a load timeout.
      replace(0, n, null);
      throw new LoadTimeoutError(e);
    }
  }

  /**
   * Calculate the requirements along the major axis.  The request is forwarded
   * to the superclass when this view has an explicit, non-percentage size on the
   * axis; otherwise the non-floating children are summed.
   *
   * @param axis      may be either View.X_AXIS or View.Y_AXIS.
   * @param r         the <code>SizeRequirements</code> object to return,
   *                  with each field set to meaningful values
   * @return the <code>SizeRequirements</code> object passed in
   *         (a newly allocated one if the <code>r</code> parm is
   *         specified as <code>null</code>)
   */
  @Override
  protected SizeRequirements calculateMajorAxisRequirements(final int axis, final SizeRequirements r) {
    // Checkpoint before any work. A null r gets a new object.
    beginLayout();
    SizeRequirements req = r;
    if (r == null) {
      req = new SizeRequirements();
    }
    if (hasExplicitSize(this, axis)) {
      // The view has an explicit size, so the default calculation applies.
      return super.calculateMajorAxisRequirements(axis, req);
    } else {
      // Floating children add nothing to the sum, and the alignment is always 0.5. Float totals
      // are truncated to int.
      return sumRequirements(axis, req);
    }
  }

  /**
   * Sums the requirements of all non-floating children along the axis.
   *
   * @param axis the axis along which to get the requirements.
   * @param r the requirements object to fill in.
   * @return the filled in requirements.
   */
  private SizeRequirements sumRequirements(final int axis, final SizeRequirements r) {
    float min = 0;
    float pref = 0;
    float max = 0;

    int n = getViewCount();
    for (int i = 0; i < n; i++) {
      final View v = getView(i);
      if (!ViewGeometry.isFloatingView(v)) {
        // Floating views are not counted.
        min += v.getMinimumSpan(axis);
        pref += v.getPreferredSpan(axis);
        max += v.getMaximumSpan(axis);
      }
    }
    r.alignment = 0.5f;
    r.minimum = (int) min;
    r.preferred = (int) pref;
    r.maximum = (int) max;
    return r;
  }

  /**
   * Indicate whether this has an explicit size for the given axis, or not.
   *
   * @param bv the block view to query.
   * @param axis the axis to check.
   * @return true if we have a "width" or "height" and it is not in percentage mode, for the given axis.
   */
  private static boolean hasExplicitSize(final View bv, final int axis) {
    final CSS.Attribute sizeSpecifier = axis == X_AXIS ? CSS.Attribute.WIDTH : CSS.Attribute.HEIGHT;
    final Object size;
    // Any value that does not end in "%" counts as explicit, including keywords.
    return (size = bv.getAttributes().getAttribute(sizeSpecifier)) != null && !(size.toString().trim().endsWith("%")) ;
  }

  /**
   * Computes the requirements from the furthest extent of the child allocations,
   * remembering the current child spans for the next major axis layout.
   *
   * @param axis the axis to compute over
   * @param r the requirements object to augment and use.
   * @param floatLayout the float layout to use.
   * @return the adjusted requirements.
   */
  protected SizeRequirements calculateFloatAwareRequirements(final int axis, final SizeRequirements r, final FloatLayout floatLayout) {
    // The superclass fills req first. An explicit size returns early without recording
    // previousSpans.
    SizeRequirements req = super.calculateMajorAxisRequirements(axis, r);
    if (hasExplicitSize(this, axis)) {
      // The view has an explicit size, so the default calculation applies.
      return req;
    }

    // Remember the current spans so that the next layout can detect changed children.
    int[]  previousSpans = new int[getViewCount()];
    for(int i = 0; i < previousSpans.length; i++) {
      previousSpans[i] = getSpan(axis, i);
    }
    this.previousSpans = previousSpans;
    final int maxExtent = maxExtent(axis, this);

    // Minimum and preferred become the furthest child extent. The maximum keeps the superclass
    // value.
    req.preferred = maxExtent;
    req.minimum = maxExtent;
    return req;
  }

  private static int maxExtent(final int axis, final StyledBlockView styledBlockView) {
    int maxExent = 0;
    for (int i = 0, n = styledBlockView.getViewCount(); i < n; i++) {
      final View view = styledBlockView.getView(i);
      final int offset = styledBlockView.getOffset(axis, i);
      final int span = styledBlockView.getSpan(axis, i);

      // A child at offset 10 with span 50 reaches 60.
      maxExent = Math.max(maxExent, offset + span);

      // Add a special case for alignable things.
      if (view instanceof AlignableView) {
        // Also consider the preferred extent of the inline content inside its children.
        int alignableMax = 0;
        for (int d = 0, e = view.getViewCount(); d < e; d++) {
          View alignableItem = view.getView(d);
          int cellMax = 0;
          final int leafCnt = alignableItem.getViewCount();
          for(int f = 0; f < leafCnt;f++) {
            final View leaf = alignableItem.getView(f);
            if (ViewGeometry.isInlineContent(leaf)) {
              // Inline leaves two levels down are measured by preferred span from the alignable
              // child's offset.
              cellMax = (int)Math.max(cellMax, offset + leaf.getPreferredSpan(axis));
            }
          }
          alignableMax = Math.max(alignableMax, cellMax);
        }
        maxExent = Math.max(maxExent, alignableMax);
      } else if (view instanceof FloatedSectionView) {
        // Floated sections are measured recursively and must be StyledBlockViews.
        final int maxSubExtent = maxExtent(axis, (StyledBlockView) view);
        if (maxSubExtent > maxExent) {
          maxExent = maxSubExtent;
        }
      }
    }
    return maxExent;
  }


  /**
   * @param x the x coordinate of the mouse event
   * @param y the y coordinate of the mouse event
   * @param allocation the allocation to use to render the view.
   * @return the string to be used as the tooltip at that place.
   */
  @Override
  public String getToolTipText(float x, float y, Shape allocation) {
    return annotationManager.getToolTipText(x, y, ViewGeometry.boundsOf(allocation));
  }

  @Override
  public Cursor getCursorFor(MouseEvent event, int docPos, Point docPoint, Rectangle boundingBox) {
    // The annotation manager takes the bounding box before the point.
    return annotationManager.getCursorFor(event, docPos, boundingBox, docPoint);
  }

  @Override
  public int getSpan(int axis, int index) {
    return super.getSpan(axis, index);
  }

  @Override
  public Rectangle getInsideAllocation(Shape outerAlloc) {
    return super.getInsideAllocation(outerAlloc);
  }

  @Override
  public void setSize(float width, float height) {
    try {
      super.setSize(width, height);
    } catch (OutOfMemoryError e) {
      replace(0, getViewCount(), null);
      throw new LoadTimeoutError(e);
    }
  }

  @Override
  public void replace(int offset, int length, View[] views) {
    // Every child replacement passes the load checkpoint first, including the clearing done after
    // OutOfMemoryError.
    beginLayout();
    super.replace(offset, length, views);
  }

  @Override
  protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
    beginLayout();
    return super.calculateMinorAxisRequirements(axis, r);
  }

  private void beginLayout() {
    // Called at the start of replace and of both requirement calculations.
    layoutGuard.checkpoint();
  }

  @Override
  protected void forwardUpdateToView(final View view, final DocumentEvent event, final Shape alloc, final ViewFactory viewFactory) {
    super.forwardUpdateToView(view, event, alloc, viewFactory);
    // The child's float layout is invalidated after its update, because its content may have
    // changed.
    FloatLayout.invalidate(view);
  }
}

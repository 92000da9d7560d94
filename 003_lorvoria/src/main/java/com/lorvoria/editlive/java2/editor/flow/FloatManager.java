/*
 * Answers layout questions about floated views: how far left and right floats push a line inward,
 * how much width remains, and which float lies under a point. It owns one FloatAlignmentMapping,
 * fills its rectangles from preferred spans and FloatOffsets, and purges or invalidates them on
 * resets and document edits. Edge queries pick the lowest float crossing a one-pixel strip at the
 * line's y. accumulateWidth then chains in each float overlapping the ones found and sums their
 * widths. computeEdge records the chosen float in lastFloat, which getAvailableWidth reads right
 * after computing the right edge, so those two steps must stay in that order.
 */
package com.lorvoria.editlive.java2.editor.flow;

import com.lorvoria.editlive.java2.editor.layout.SectionView;
import com.lorvoria.editlive.java2.editor.layout.InsetView;
import com.lorvoria.editlive.java2.editor.layout.EditableParagraphView;
import com.lorvoria.editlive.java2.editor.layout.ParagraphBoxView;
import com.lorvoria.editlive.java2.editor.image.ImageView;
import com.lorvoria.editlive.util.view.ViewUtils;
import com.lorvoria.editlive.util.core.ResourceUrls;
import com.lorvoria.lists.RectangleListUtils;
import com.lorvoria.functional.util.AttributeDefaults;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BoxView;
import javax.swing.text.View;

public final class FloatManager {
	
	private static boolean useFloatConstraint = true;

    private FloatAlignmentMapping floats;
    /**
     * Placeholder with y -1 and zero size: any float at y 0 or more lies below it, and an edge
     * built from it alone has width 0.
     */
    private final Rectangle sentinel;
    private FloatInsetCalculator insets;
    /**
     * Set by each computeEdge call and possibly moved by accumulateWidth; getAvailableWidth reads
     * it right after the right-edge pass.
     */
    private FloatableView lastFloat;

	/**
	 * Only EditableParagraphView parents are reset; other views are left untouched.
	 */
	public static void refreshFloat(View v) {
		if (v instanceof EditableParagraphView) {
			EditableParagraphView epv = (EditableParagraphView) v;
			epv.reset();
		}
	}

	public FloatManager() {
        floats = new FloatAlignmentMapping();
        sentinel = new Rectangle(0, -1, 0, 0);
        insets = new FloatInsetCalculator();
    }

    public final FloatAlignmentMapping getFloatMapping() {
        return floats;
    }

    public final void removeFloat(FloatableView fv) {
        floats.leftFloats.remove(fv);
        floats.rightFloats.remove(fv);
    }

    /**
     * Only an image already registered is resized; an unregistered one is not added here.
     */
    public final void updateImageFloat(ImageView iv) {
        Rectangle r;
        if ((r = floats.findRect(iv)) != null) {
            r.width  = (int) iv.getPreferredSpan(View.X_AXIS);
            r.height = (int) iv.getPreferredSpan(View.Y_AXIS);
        }
    }


    /**
     * getOrCreateRect throws IllegalArgumentException for a view with no left or right alignment,
     * so only floating views may be passed. The stored rectangle is edited in place.
     */
    public final void updateFloatBounds(FloatableView floatView) {
        //  get/create the bounds
        final Rectangle r = this.floats.getOrCreateRect(floatView);
        //  set the height
        r.height = (int) floatView.getView().getPreferredSpan(View.Y_AXIS);

        //  set the width; sections use their allocation within the parent box
        final com.lorvoria.editlive.java2.editor.layout.SectionView fv1;
        // A SectionView takes the width its parent allocated to it rather than its preferred span,
        // which requires the parent to be a BoxView.
        r.width = floatView instanceof com.lorvoria.editlive.java2.editor.layout.SectionView ?
                ((BoxView) (fv1 = (com.lorvoria.editlive.java2.editor.layout.SectionView) floatView).getParent())
                        .getChildAllocation(ViewUtils.getViewIndex(fv1), new Rectangle()).getBounds().width
                : (int) floatView.getView().getPreferredSpan(View.X_AXIS);

        //  set the y offset
        r.y = ((Integer) FloatOffsets.computeIntOffset(floatView, this.floats).value).intValue();
    }

    /**
     * Returns 0 when there are no left floats; otherwise returns the summed width of the left
     * floats crossing the line at the view's float base.
     */
    public final float getLeftFloatX(View view) {
        //  only calculate if there are left floats
        if (this.floats.leftFloats.isEmpty())
            return 0.0F;
        final float lineY = getFloatBase(view);     //  the offset into the floats with which to intersect the floats
        //  calculate the left edge of the float
        final float f = leftEdgeFor(view, lineY);
        //  and return the value ...
        return f;
    }

    /**
     * Width starts unbounded and is capped by the parent width when that is positive. If a right
     * float crossed the line, width becomes the visible width minus the right edge and any left
     * inset of a ParagraphBoxView's parent, clamped at 0. Example: visible 600, right 150, inset
     * 10 and left floats 100 give 600-150-10 = 440, then 440-100 = 340.
     */
    public final float getAvailableWidth(View view) {
        final float base = getFloatBase(view);
        final View lineStart = view;
        final float left = leftEdgeFor(lineStart,     //  i.e., where I am
                                       base);
        // Cleared so that hasLastFloat below reflects only the right-edge pass.
        lastFloat = null;
        final float right = rightEdgeAt(lineStart,     //  i.e., where I am
                                        base);
        final View mp = view.getParent();
        //  place an upper bound on this
        final float mw = ResourceUrls.parentWidth(mp);
        float w = 3.4028235E+38F;
        if (mw > 0.0F) {
            w = mw;
        }
        final Rectangle r;
        // With no right float found, the right edge is 0, so only the parent width and left edge
        // apply.
        if (hasLastFloat() && useFloatConstraint && (r = ViewUtils.getVisibleRect(ViewUtils.getHostComponent(mp))) != null) {
            w = Math.max(r.width - right - (view instanceof ParagraphBoxView ? ((InsetView) view.getParent()).getLeftInset() : 0.0F), 0.0F);
        }
        return w - left;
    }

    /**
     * Calculate the starting float 'y' coordinate for a view. This may include
     * the inset offset of the enclosing container.
     * @param view View to calculate 'y' for
     * @return float 'y' coordinate
     */
    private float getFloatBase(View view) {
        // FloatOffsets.computeOffset yields a Float here; ParagraphBoxView lines add the inset
        // offset of their grandparent.
        final float y = (Float) FloatOffsets.computeOffset(view, this.floats).value;
        final float floatBase = view instanceof ParagraphBoxView ? insets.getInsetOffset(view.getParent().getParent()) : 0.0F;
        return (y + floatBase);                      //  the base offset of the view
    }

    private float leftEdgeFor(View view, float y) {
        return computeEdge(y, this.floats.leftFloats, view);
    }

    /**
     * Unlike getAvailableWidth, no container inset is added to the offset used.
     */
    public final float rightEdgeFor(View lineStart) {
        return rightEdgeAt(lineStart, ((Float) FloatOffsets.computeOffset(lineStart, this.floats).value).floatValue());
    }

    private float rightEdgeAt(View lineStart, float base) {
        return computeEdge(base, this.floats.rightFloats, lineStart);
    }

    private float computeEdge(float lineY, Map<FloatableView, Rectangle> floats, View lineStart) {
        final List<Rectangle> gaps;
        //  the corresponding views also in the same order
        final List<FloatableView> views;
        //  initialise the gaps as a sequence of floats ...
        gaps = new ArrayList<>();
        views = new ArrayList<>();
        FloatableView bottom = null;
        Rectangle topFloat;
        Rectangle fragment;
        topFloat = this.sentinel;
        //  the strip at lineY to intersect with the floats
        fragment = new Rectangle(0, (int) lineY, Integer.MAX_VALUE, 1);
        for (Iterator i = floats.entrySet().iterator(); i.hasNext(); ) {
            final java.util.Map.Entry entry;
            final FloatableView key;
            final View fv1 = (key = (FloatableView) (entry = (java.util.Map.Entry) i.next()).getKey()).getView();
            // Skipped: floats that are ancestors of the line view, floats outside its float
            // context, and floats that ViewUtils.findIndex locates relative to the line view.
            if (isDescendant(lineStart, fv1) || !FloatAlignmentMapping.sameFloatContext(lineStart, fv1) || isInSameContainer(fv1, lineStart)) {
                continue;
            }
            final Rectangle r = (Rectangle) entry.getValue();
            if (!fragment.intersects(r))
                continue;
            // Ties on y go to the float with the higher view index.
            if (r.y == topFloat.y) {
                //  work out the bottom for this float
                if (bottom != null ? isBelow(fv1, bottom.getView()) : false) {
                    topFloat = r;
                    bottom = key;
                }
                continue;
            }
            // Of the floats crossing the strip, the one with the largest y is kept.
            if (r.y <= topFloat.y) {
                continue;
            }
            // Between two SectionViews, a float is taken only when the line view's index is higher
            // than the float's.
            final boolean bothSections = lineStart instanceof SectionView && fv1 instanceof SectionView;
            if (!bothSections || isBelow(lineStart, fv1)) {
                topFloat = r;
                bottom = key;
            }
        }

        float firstWidth;
        gaps.add(topFloat);
        views.add(bottom);
        firstWidth = (float) topFloat.width;

        // remembered for the width constraint in getAvailableWidth(View); may be moved while accumulating
        this.lastFloat = bottom;

        //  there is no need to calculate anything if no floats found in range.
        if (firstWidth > 0.0F) {
            // When a float was found, accumulateWidth adds every float stacked against it; a
            // chosen float 100 wide plus one overlapping float 80 wide gives an edge of 180.
            firstWidth += accumulateWidth(gaps, views, floats, lineStart);
        }

        return firstWidth;
    }

    /**
     * Check if view a is a descendant of view b
     *
     * @param a view a
     * @param b view b
     * @return true if a is a descendant of b
     */
    private static boolean isDescendant(View a, View b) {
        // Starts at a's parent, so a view is never its own descendant; the result is true only
        // when b is a proper ancestor.
        View pd = a.getParent();
        do {
            if (pd == null) {
                break;
            }
            if (pd == b) {
                return true;
            }
            pd = pd.getParent();
        } while (true);
        return false;
    }

    /**
     * gaps grows inside the loop and the bound is re-read on each pass, so each float appended is
     * itself scanned for further overlaps, building a chain. Example: gap A at y 50, height 40,
     * width 100. B at y 20, height 40, width 80 overlaps A, is lower than the sentinel and not
     * below A, so B is appended and 80 is added. B's own overlaps are then searched.
     */
    private float accumulateWidth(List<Rectangle> gaps, List<FloatableView> views, Map<FloatableView, Rectangle> floats, View lineStart) {
        Set entries = floats.keySet();
        // top float
        Rectangle topFloat = (gaps.isEmpty()) ? this.sentinel : (Rectangle) gaps.get(0);
        float width = 0.0F;
        for (int i = 0; i < gaps.size(); i++) {
            final Rectangle gap = (Rectangle) gaps.get(i);
            final FloatableView gapFloatableView = (FloatableView) views.get(i);
            // bottom float
            FloatableView bottom = null;
            Rectangle bottomFloat ;
            bottomFloat = this.sentinel;
            for (final Iterator ik = entries.iterator(); ik.hasNext();) {
                final FloatableView pv2;
                final View v2 = (pv2 = (FloatableView) ik.next()).getView();
                final Rectangle r = (Rectangle) floats.get(pv2);
                boolean eval;
                eval = gapFloatableView instanceof SectionView && !gapFloatableView.isFloated();
                // A gap float that is an unfloated SectionView contributes nothing. Floats in the
                // line view's container and rectangles already in gaps are skipped.
                if (eval || isInSameContainer(v2, lineStart) || RectangleListUtils.containsRect(gaps, AttributeDefaults.wrap(r))) {
                    continue; // skip floats already collected
                }
                boolean ipx;
                // With no line view (point queries) every float qualifies; otherwise the float
                // must share the line's table cell.
                ipx = lineStart == null || FloatAlignmentMapping.sameFloatParent(lineStart, v2);

                if (gap.intersects(r)) {
                    final Rectangle bottomRect = bottom == null ? this.sentinel : (Rectangle) floats.get(bottom);
                    final Rectangle candidate = (Rectangle) floats.get(pv2);
                    final Rectangle gapRect = (Rectangle) floats.get(gapFloatableView);
                    final boolean replacesBottom;
                    // On equal y, the candidate replaces the current pick only if its index lies
                    // above the pick's and below the gap float's.
                    if (candidate.y == bottomRect.y) {
                        final boolean belowBottom = isBelow(pv2.getView(), bottom.getView());
                        final boolean gapBelow = isBelow(gapFloatableView.getView(), pv2.getView());
                        replacesBottom = belowBottom && gapBelow;
                    } else {
                        // Otherwise the candidate must lie lower than the current pick yet no
                        // lower than the gap float, with a tie against the gap again settled by
                        // index.
                        final boolean lower = candidate.y > bottomRect.y;
                        final boolean beforeGap = candidate.y == gapRect.y
                                ? isBelow(gapFloatableView.getView(), pv2.getView()) : candidate.y <= gapRect.y;
                        replacesBottom = lower && beforeGap;
                    }
                    if (replacesBottom && ipx) {
                        //  top float
                        if (hasLastFloat() && (r.y < topFloat.y || r.y == topFloat.y && isBelow(this.lastFloat.getView(), pv2.getView()))) {
                            this.lastFloat = pv2;
                            topFloat = r;
                        }
                        if (r.y < bottomFloat.y) {
                            continue;
                        }
                        bottomFloat = r;
                        bottom = pv2;
                    }
                }
            }

            // Only a found float, one with nonzero width, is appended and counted.
            if (bottomFloat.width > 0) {
                gaps.add(bottomFloat);
                views.add(bottom);
                width += (float) bottomFloat.width;
            }
        }
        return width;
    }

    private boolean hasLastFloat() {
        return this.lastFloat != null;
    }

    /**
     * Order comes from ViewUtils.getViewIndex: a higher index counts as below, and equal indices
     * give false.
     */
    public static boolean isBelow(View v, View v2) {
        final int firstOffset = ViewUtils.getViewIndex(v);
        int secondOffset;
        secondOffset = ViewUtils.getViewIndex(v2);
        return firstOffset > secondOffset;
    }

    private static boolean isInSameContainer(View v1, View v2) {
        return v2 != null && ViewUtils.findIndex(v1, v2) != -1;
    }

    /**
     * Returns 0 for views that are not FloatableView or have no left entry.
     */
    public final int getLeftFloatOffset(final View view) {
        int offset = 0;
        if (view instanceof FloatableView) {
            offset = leftHeightOf((FloatableView) view);
        }
        return offset;
    }

    public final int getRightFloatOffset(final View view) {
        int offset = 0;
        if (view instanceof FloatableView) {
            offset = rightHeightOf((FloatableView) view);
        }
        return offset;
    }

    public final int leftHeightOf(FloatableView floatableView) {
        return floats.getLeftHeight(floatableView);
    }

    public final int rightHeightOf(FloatableView floatableView) {
        return floats.getRightHeight(floatableView);
    }

    public final float leftFloatAt(int x, int y) {
        return floatAt(x, y, floats.leftFloats);
    }

    public final float rightFloatAt(int x, int y) {
        return floatAt(x, y, floats.rightFloats);
    }

    /**
     * Returns the y of the float under (x, y), or Float.MIN_VALUE when none is found.
     */
    private float floatAt(int x, int y, Map<FloatableView, Rectangle> floats) {
        // hit test each float at (0, y)
        List<FloatableView> overlap;
        overlap = new ArrayList<>();
        List<Rectangle> gaps;
        gaps = new ArrayList<>();
        Set entries = floats.entrySet();
        int gy = y;
        for (final Iterator i = entries.iterator(); i.hasNext();) {
            final java.util.Map.Entry entry;
            final Rectangle r = (Rectangle) (entry = (java.util.Map.Entry) i.next()).getValue();
            // Rectangle.contains needs positive width and height, so empty rectangles never match.
            if (!r.contains(0, gy)) {
                continue;
            }
            overlap.add((FloatableView) entry.getKey());
            gaps.add(r);
        }
        // The returned width is discarded; the call is made to append stacked floats to overlap
        // and gaps.
        accumulateWidth(gaps, overlap, floats, null);
        List<FloatableView> floatViews;
        List<FloatableView> candidates;
        floatViews = overlap;
        // Both names refer to the same list that accumulateWidth just extended.
        candidates = floatViews;

        if (candidates.isEmpty())
            return Float.MIN_VALUE;
        if (candidates.size() == 1) {
            final Rectangle c = (Rectangle) floats.get((FloatableView) candidates.get(0));
            // A lone float is treated as starting at x 0, so an x at or left of its width is a
            // hit.
            if (x <= c.width) {
                return (float) c.y;
            } else {
                return Float.MIN_VALUE;
            }
        } else {
            return resolveFloat(x, floats, candidates);
        }
    }

    /**
     * Calculates the Y-coordinate for an x coordinate relative to a list of views that satisfy the
     * (0, y) hit test. Views are resolved by their x coordinate for line (0, x)
     *
     * @param x the x coordinate
     * @return floating point y coordinate .
     */
    private static float resolveFloat(int x, Map<FloatableView, Rectangle> floats, List<FloatableView> candidates) {
        // Sorts the shared list in place with RectangleComparator, then lays the floats side by
        // side from x 0, each covering lx to lx + width inclusive. With widths 100 and 80 and x
        // 150, the first covers 0 to 100 and the second 100 to 180, so the second's y is returned;
        // x 100 would hit the first.
        Collections.sort(candidates, new RectangleComparator(floats));
        int lx = 0; //  left float x coordinates
        int width;
        Rectangle r;
        for (Iterator fi = candidates.iterator(); fi.hasNext(); lx += width) {
            final FloatableView fv;
            r = (Rectangle) floats.get(fv = (FloatableView) fi.next());
            width = r.width;
            if (lx > x || x > lx + width)
                continue;
            return (float) r.y;
        }

        return Float.MIN_VALUE;
    }

    /**
     * Only left floats are considered. It picks the float containing (0, y) with the largest y,
     * ties going to the higher index, then adds the widths chained to it by accumulateWidth;
     * negative totals become 0.
     */
    public final float spanAt(final int y) {
        final Map<FloatableView, Rectangle> floats = this.floats.leftFloats;
        FloatableView entry = null;
        Rectangle gap = null;
        Rectangle r;
        for (final Iterator fi = floats.keySet().iterator(); fi.hasNext(); ) {
            final FloatableView fv;
            if (!(r = (Rectangle) floats.get(fv = (FloatableView) fi.next())).contains(0, y))
                continue;
            if (gap == null || r.y > gap.y ||
                    r.y == gap.y && isBelow(fv.getView(), entry.getView())) {
                entry = fv;
                gap = r;
            }
        }

        float width = 0.0f;
        if (gap != null) {
            final List<Rectangle> gaps;
            final List<FloatableView> views;
            (gaps = new ArrayList<Rectangle>()).add(gap);
            (views = new ArrayList<FloatableView>()).add((FloatableView) entry);
            width = gap.width + accumulateWidth(gaps, views, floats, null);
        }
        final float spanAt = width < 0.0F ? 0.0F : width;
        return spanAt;
    }

    /**
     * Only purges stale entries; the bounds of live floats are kept.
     */
    public final void reset() {
        floats.clearStale();
    }

    public final void onDocumentChange(final DocumentEvent evt) {
        int offset;
        int endOffset;
        offset = evt.getOffset();
        // Floats whose views lie wholly inside the edited span are dropped and their parents laid
        // out again; inserting 5 characters at 100 covers 100 to 105.
        endOffset = offset + evt.getLength();
        this.floats.invalidateRange(offset, endOffset);
    }

    /**
     * Has no effect for a view without an entry.
     */
    public final void setFloatY(FloatableView view, int newY) {
        final Rectangle r = this.floats.findRect(view);
        if (r != null) {
            r.y = newY;
        }
    }
}

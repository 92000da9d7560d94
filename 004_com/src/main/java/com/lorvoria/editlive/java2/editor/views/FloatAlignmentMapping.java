/*
 * Tracks the reference rectangle of each floating view, with one weak map for left floats and one
 * for right floats, and answers layout questions from those rectangles. A float goes under a side
 * by its CSS float value or, failing that, its HTML align attribute. Asking for its rectangle
 * moves it to the other map if its side changed, purges views that lost their parent, and creates
 * an empty rectangle on first use. Callers change that rectangle in place, and the same objects
 * feed the point tests, float heights and the lowest float bottom. A text removal drops each float
 * whose whole range was deleted.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.collections.util.MapUtils;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.java2.editor.views.table.ECellView;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.editlive.util.gui.ViewUtils;
import com.lorvoria.functional.closures.F;
import com.lorvoria.functional.closures.F2;
import com.lorvoria.functional.composition.Compose;
import com.lorvoria.functional.composition.Lift;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Keeps the reference rectangles of left and right floating views, keyed by
 * the floating view.
 */
public class FloatAlignmentMapping {

    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int IGNORE = 2;

    /**
     * Weak keys: an entry disappears once its FloatableView is no longer strongly reachable
     * elsewhere, so stale floats can vanish without an explicit remove.
     */
    final Map<FloatableView, Rectangle> left = new WeakHashMap<FloatableView, Rectangle>();
    final Map<FloatableView, Rectangle> right = new WeakHashMap<FloatableView, Rectangle>();

    /**
     * Lazily filled with the EParagraphView class and then reused by every later paragraph lookup.
     */
    static Class paragraphViewClass;

    /**
     * Clears the view from both maps, since the caller need not know which side it was filed
     * under.
     */
    void remove(FloatableView view) {
        left.remove(view);
        right.remove(view);
    }

    public Map<FloatableView, Rectangle> left() {
        return left;
    }

    public Map<FloatableView, Rectangle> right() {
        return right;
    }

    /**
     * Looks in the left map first, so a view present in both maps yields its left rectangle;
     * returns null when the view is in neither.
     */
    Rectangle getAllocationForFloatingView(FloatableView floatableView) {
        Rectangle toBeUpdated = left.get(floatableView);
        if (toBeUpdated == null) {
            toBeUpdated = right.get(floatableView);
        }
        return toBeUpdated;
    }

    /**
     * Checks whether the y position is affected by the floating view in either
     * the left or the right map. It is affected if:
     * <ul>
     * <li> The floating view's reference rectangle contains the y position.
     * <li> The floating view paragraph is before or in the same paragraph as
     * the view, the view is not the floating view itself and both are in the
     * same table cell (or neither is in one).
     * </ul>
     *
     * @param view          The view to we're setting insets for
     * @param floatingView  The floating view
     * @param viewY         The y position of the view to set insets for
     *
     * @return Whether view is affected or not.
     *
     * @see #isFloatingViewParagraphBeforeViewParagraphOrSame(javax.swing.text.View,
     * javax.swing.text.View)
     * @see #isPointAffectedByFloatingView(FloatableView, javax.swing.text.View, float, java.util.Map)
     */
    boolean isPointAffectedByFloatingViews(final View view, final FloatableView floatingView, float viewY) {
        return isPointAffectedByFloatingView(floatingView, view, viewY, left)
            || isPointAffectedByFloatingView(floatingView, view, viewY, right);
    }

    /**
     * The rectangle is tested at the point (0, viewY), so it must span x = 0 as well as viewY;
     * e.g. y=10, height=50 covers viewY 10 up to but not including 60. A fresh rectangle from
     * getViewRectangle has zero width and height and matches nothing. A null view skips the
     * paragraph and cell checks and relies on the rectangle alone.
     */
    static boolean isPointAffectedByFloatingView(FloatableView floatingView, View view, float viewY,
                                                 Map<FloatableView, Rectangle> map) {
        Rectangle allocation = map.get(floatingView);
        boolean sameParent = true;
        if (view != null) {
            sameParent = canViewBeAffectedByInsetsFromFloatingView(view, floatingView.getView());
        }
        return allocation != null && allocation.contains(0, viewY) && sameParent;
    }

    /**
     * All three must hold: the float's paragraph starts no later than the view's, the view is not
     * the float itself, and both share the same nearest cell (or neither has one).
     */
    static boolean canViewBeAffectedByInsetsFromFloatingView(View view, final View floatingView) {
        boolean floatBeforeOrSame = isFloatingViewParagraphBeforeViewParagraphOrSame(view, floatingView);
        return floatBeforeOrSame && view != floatingView && notInDifferentCells(view, floatingView);
    }

    /**
     * Compares the start offsets of each view's nearest enclosing EParagraphView (or itself); e.g.
     * a float whose paragraph starts at 10 passes for a view whose paragraph starts at 10 or 40,
     * but not at 5.
     */
    private static boolean isFloatingViewParagraphBeforeViewParagraphOrSame(View view, View floatingView) {
        Class paragraphClass = paragraphViewClass;
        if (paragraphClass == null) {
            // Resolved once into the static cache; the second lookup below finds it already set.
            paragraphClass = new EParagraphView[0].getClass().getComponentType();
            paragraphViewClass = paragraphClass;
        }
        final Optional<EParagraphView> viewParagraph =
            ViewUtils.getSelfOrNearestParentOfType(paragraphClass, view);
        Class floatParagraphClass = paragraphViewClass;
        if (floatParagraphClass == null) {
            floatParagraphClass = new EParagraphView[0].getClass().getComponentType();
            paragraphViewClass = floatParagraphClass;
        }
        final Optional<EParagraphView> floatParagraph =
            ViewUtils.getSelfOrNearestParentOfType(floatParagraphClass, floatingView);
        F2<EParagraphView, EParagraphView, Boolean> checker =
            new F2<EParagraphView, EParagraphView, Boolean>() {
                public Boolean apply(EParagraphView viewP, EParagraphView floatP) {
                    int viewPStart = ViewUtils.getStartOffset(viewP);
                    int floatPStart = ViewUtils.getStartOffset(floatP);
                    return floatPStart <= viewPStart;
                }
            };
        // Both optional paragraphs, the offset checker and true are passed to Lift.lift2Or.
        return Lift.lift2Or(viewParagraph, floatParagraph, checker, true).booleanValue();
    }

    /**
     * True when both views have the same nearest enclosing cell view, or
     * neither is inside a cell.
     */
    static boolean notInDifferentCells(View view, View floatingView) {
        return findFirstParentCellView(view) == findFirstParentCellView(floatingView);
    }

    /**
     * Starts from the parent, so a view that is itself an ECellView is not its own cell; returns
     * null when no ancestor is a cell, which lets two cell-less views compare equal by identity.
     */
    private static View findFirstParentCellView(View view) {
        View viewCompareRootAncestor = view.getParent();
        while (viewCompareRootAncestor != null && !(viewCompareRootAncestor instanceof ECellView)) {
            viewCompareRootAncestor = viewCompareRootAncestor.getParent();
        }
        return viewCompareRootAncestor;
    }

    void checkAndRemoveInvalidViews() {
        checkAndRemoveInvalidViews(left);
        checkAndRemoveInvalidViews(right);
    }

    /**
     * Drops each entry whose FloatableView maps to a view that ViewUtils.hasNoParent reports as
     * parentless.
     */
    void checkAndRemoveInvalidViews(Map<FloatableView, Rectangle> referenceMap) {
        F<FloatableView, Boolean> predFvDead = Compose.compose(ViewUtils.hasNoParent, FloatableViews.toView);
        MapUtils.removeMatching(referenceMap, predFvDead);
    }

    void removeDeletedViews(int removeStart, int removeEnd) {
        removeDeletedViews(removeStart, removeEnd, left);
        removeDeletedViews(removeStart, removeEnd, right);
    }

    /**
     * Candidates are gathered into a list first and removed afterwards, so the map is not changed
     * while its key set is being iterated.
     */
    private void removeDeletedViews(int removeStart, int removeEnd, Map<FloatableView, Rectangle> alignedMap) {
        Set<FloatableView> keys = alignedMap.keySet();
        Iterator<FloatableView> keyIterator = keys.iterator();
        List<FloatableView> deletions = identifyViewsToBeDeleted(removeStart, removeEnd, keyIterator);
        MapUtils.removeAll(alignedMap, deletions);
    }

    private List<FloatableView> identifyViewsToBeDeleted(int removeStart, int removeEnd,
                                                         Iterator<FloatableView> keyIterator) {
        List<FloatableView> deletions = new ArrayList<FloatableView>();
        while (keyIterator.hasNext()) {
            FloatableView floatingView = keyIterator.next();
            // A float is dropped only when the removal covers its whole range; e.g. removing 5..20
            // drops a float spanning 8..12 but keeps one spanning 3..12.
            if (removeIsInTheRangeOfTheView(removeStart, removeEnd, floatingView.getView())) {
                deletions.add(floatingView);
                // The parent is told before the entry leaves the map, while the view still has its
                // parent link.
                notifyViewParentThatViewWillBeRemoved(floatingView.getView());
            }
        }
        return deletions;
    }

    private boolean removeIsInTheRangeOfTheView(int removeStart, int removeEnd, View floatingView) {
        return removeStart <= floatingView.getStartOffset() && removeEnd >= floatingView.getEndOffset();
    }

    private void notifyViewParentThatViewWillBeRemoved(View floatingView) {
        // Skipped in testing mode and for views already detached, where no parent exists to
        // relayout.
        if (notTesting() && floatingView.getParent() != null) {
            // Tell the parent its layout changes with the removed float
            floatingView.getParent().preferenceChanged(floatingView, true, true);
        }
    }

    private boolean notTesting() {
        return !UIUtils.testingMode;
    }

    /**
     * The side is resolved first, which may move the view out of the opposite map; parentless
     * views are then purged from both maps before the rectangle is fetched or created.
     */
    Rectangle getViewReferenceRectangle(FloatableView view) {
        Map<FloatableView, Rectangle> map = getAlignmentMapForView(view);
        checkAndRemoveInvalidViews();
        return getViewRectangle(view, map);
    }

    /**
     * Throws IllegalArgumentException when the view has no left or right float, so only floating
     * views are ever registered.
     */
    private Map<FloatableView, Rectangle> getAlignmentMapForView(FloatableView floatableView) {
        final View view = floatableView.getView();
        final Element element = view.getElement();
        Map<FloatableView, Rectangle> referenceMap;
        Map<FloatableView, Rectangle> oppositeReferenceMap;
        referenceMap = null;
        oppositeReferenceMap = null;
        switch (checkAlignment(view.getAttributes(), element.getAttributes())) {
            case LEFT:
                referenceMap = left;
                oppositeReferenceMap = right;
                break;
            case RIGHT:
                referenceMap = right;
                oppositeReferenceMap = left;
                break;
            case IGNORE:
                throw new IllegalArgumentException("Adding a non-floating view to the Float Manager");
        }
        // Handles a float whose side changed, e.g. from left to right: its old left entry is
        // removed so it is never counted on both sides.
        cleanUpChangedAlignment(floatableView, oppositeReferenceMap);
        return referenceMap;
    }

    private void cleanUpChangedAlignment(FloatableView floatableView,
                                         Map<FloatableView, Rectangle> oppositeReferenceMap) {
        if (oppositeReferenceMap.containsKey(floatableView)) {
            oppositeReferenceMap.remove(floatableView);
        }
    }

    /** @return One of LEFT, RIGHT, IGNORE */
    private int checkAlignment(AttributeSet cssAttributes, AttributeSet htmlAttributes) {
        String cssAlignValue = (String) cssAttributes.getAttribute(CSS.Attribute.FLOAT);
        String htmlAlignValue = (String) htmlAttributes.getAttribute(HTML.Attribute.ALIGN);
        if (cssAlignValue != null && !cssAlignValue.equalsIgnoreCase("none")) {
            return checkAlignmentHelper(cssAlignValue);
        } else if (htmlAlignValue != null) {
            return checkAlignmentHelper(htmlAlignValue);
        }
        return IGNORE;
    }

    /**
     * Case-insensitive; any value other than left or right, such as "center", maps to IGNORE.
     */
    private int checkAlignmentHelper(String alignValue) {
        String lower = alignValue.toLowerCase();
        return "left".equals(lower) ? LEFT : "right".equals(lower) ? RIGHT : IGNORE;
    }

    /**
     * Returns the very instance stored in the map, so a caller's changes to it are what the other
     * methods later read.
     */
    Rectangle getViewRectangle(FloatableView floatableView,
                               Map<FloatableView, Rectangle> referenceMap) {
        Rectangle floatingViewReference;
        if (referenceMap.containsKey(floatableView)) {
            floatingViewReference = referenceMap.get(floatableView);
        } else {
            floatingViewReference = new Rectangle();
            referenceMap.put(floatableView, floatingViewReference);
        }
        return floatingViewReference;
    }

    /**
     * Updates the stored rectangle in place; preferred spans are truncated to int, e.g. 120.7
     * becomes 120. Does nothing for an image that is not registered as a float.
     */
    void updateImageDimensions(LorvoriaImageView imageView) {
        Rectangle toBeUpdated = getAllocationForFloatingView(imageView);
        if (toBeUpdated != null) {
            toBeUpdated.width = (int) imageView.getPreferredSpan(View.X_AXIS);
            toBeUpdated.height = (int) imageView.getPreferredSpan(View.Y_AXIS);
        }
    }

    /**
     * A view absent from the map counts as height 0.
     */
    private int getFloatHeight(FloatableView view, Map<FloatableView, Rectangle> map) {
        Rectangle reference = map.get(view);
        if (reference == null) {
            return 0;
        } else {
            return reference.height;
        }
    }

    int getLeftFloatHeight(FloatableView view) {
        return getFloatHeight(view, left);
    }

    int getRightFloatHeight(FloatableView view) {
        return getFloatHeight(view, right);
    }

    /**
     * Returns the lowest bottom edge, y + height, over all floats on either side; e.g. rectangles
     * with y=10,h=20 and y=0,h=25 give 30. Returns 0 when both maps are empty.
     */
    int get_highest_float() {
        return Math.max(get_max_height(left), get_max_height(right));
    }

    private int get_max_height(Map<FloatableView, Rectangle> map) {
        int max = 0;
        for (Map.Entry<FloatableView, Rectangle> floatableViewRectangleEntry :
                map.entrySet()) {
            Map.Entry<FloatableView, Rectangle> viewRectangleEntry = floatableViewRectangleEntry;
            Rectangle value = viewRectangleEntry.getValue();
            max = Math.max(max, value.y + value.height);
        }
        return max;
    }

}

package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.editlive.java2.editor.views.table.ECellView;
import com.lorvoria.editlive.java2.editor.views.table.ERowView;
import com.lorvoria.editlive.util.core.CSSUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class FloatManager {
            
    static int debugIndent = 0;
    private final Rectangle EMPTY_RECTANGLE = new Rectangle(0, -1, 0, 0);

    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int IGNORE = 2;

    /**
     * Indexes into the array from getLeftInsetAndAvailableSpanForView.
     */
    public static final int AVAILABLE_SPAN = 1;
    public static final int LEFT_INSET = 0;
    /**
     * Shared: returned as-is whenever there is no left inset and the span is unbounded. Callers
     * must not write into the returned array.
     */
    private static final float[] EMPTY_INSETS = {0f,Float.MAX_VALUE};

    /**
     * Keys are views and values their Rectangles. Each Rectangle has x 0, width and height from
     * preferred spans, and y from calculateYPosition. Weak keys let discarded views drop out. A
     * rectangle of width 0 contains and intersects nothing, so such a float affects no lookup.
     */
    final Map _leftAlignedMap = new WeakHashMap(); // map from floated elements -> allocations
    final Map _rightAlignedMap = new WeakHashMap(); // map from floating elements -> allocations

    /**
     * Every checkForInset sets this to the float it chose, or null. adjustAvailableSpan treats
     * non-null as the presence of right-aligned floats, so getRightInset must run just before it.
     * getLeftInsetOfView can leave it pointing at a left float.
     */
    View _viewToAdjustAgainst;
    /**
     * When false, adjustAvailableSpan skips measuring against the ancestor allocation.
     */
    public static boolean _notTesting = true;

    /**
     * Pending heights of left and right floats still extending below the point reached during a
     * position walk. They are only meaningful right after calculateYPosition.
     */
    float _heightLeft; // col 1
    float _heightRight; // col 2

    private final ViewUtils viewUtils = new ViewUtils();

    /**
     * If view is a floater then floater manager stops tracking it.  This should
     * be a direct child of a BaseElementView.
     * @param view to be removed from floater management
     */
    public void removeView(View view){
        maybeRemoveViewFromMap(_leftAlignedMap, view);
        maybeRemoveViewFromMap(_rightAlignedMap, view);
    }

    private void maybeRemoveViewFromMap(Map map, View view) {
        if(map.containsKey(view)){
            map.remove(view);
        }
    }

    /**
     * Only a registered view is resized; its y is kept.
     */
    public void updateImageDimensions(LorvoriaView imageView) {
        Rectangle toBeUpdated = getAllocationForFloatingView(imageView);
        if(toBeUpdated != null) {
            toBeUpdated.width = (int)imageView.getPreferredSpan(View.X_AXIS);
            toBeUpdated.height = (int)imageView.getPreferredSpan(View.Y_AXIS);
        }
    }

    /**
     * Add a BaseElementView (should be direct child of BaseElementView) to the
     * manager.  The _leftAlignedMap OR _rightAlignedMap will be updated
     * with its allocation.  AddView should be called when the view is first set
     * floated and after each layout so we can be sure we have the latest
     * elementAllocations.
     * @param view the floating view to register
     */
    public void addView(View view){
        // A view whose alignment resolves to neither left nor right is rejected, so only floated
        // views may be added.
        Element element = view.getElement();
        Map referenceMap = null;
        Map oppositeReferenceMap = null;

        switch (checkAlignment(view.getAttributes(), element.getAttributes())){

            case LEFT:
                referenceMap = _leftAlignedMap;
                oppositeReferenceMap = _rightAlignedMap;
                break;

            case RIGHT:
                referenceMap = _rightAlignedMap;
                oppositeReferenceMap = _leftAlignedMap;
                break;

            case IGNORE:
                throw new IllegalArgumentException("Adding a non-floating view to the Float Manager");

        }

        registerView(view, referenceMap, oppositeReferenceMap);
    }

    /**
     * Removing from the other map first keeps a view in one map only when it changes side. An
     * existing Rectangle is updated in place, keeping the instance that updateImageDimensions and
     * updateYPositionForView also mutate.
     */
    private void registerView(View view, Map referenceMap, Map oppositeReferenceMap) {
        if(oppositeReferenceMap.containsKey(view)) {
            oppositeReferenceMap.remove(view);
        }

        Rectangle floatingViewReference;
        if(referenceMap.containsKey(view)) {
            floatingViewReference = (Rectangle)referenceMap.get(view);
        } else {
            floatingViewReference = new Rectangle();
            referenceMap.put(view, floatingViewReference);
        }

        // Remove dead floats form side iterated over
        checkAndRemoveInvalidViews(referenceMap);

        // Preferred spans are truncated to int.
        floatingViewReference.width = (int)view.getPreferredSpan(View.X_AXIS);
        floatingViewReference.height = (int)view.getPreferredSpan(View.Y_AXIS);

        // TODO: change this for float table view later to use PreferredSpan
        if (view instanceof DivView) {
            DivView divView = (DivView) view;
            BoxView parent = (BoxView) divView.getParent();
            Shape allocation = parent.getChildAllocation(
                    viewUtils.getOffsetInParent(divView), new Rectangle());
            if (allocation != null) {
                floatingViewReference.width = allocation.getBounds().width;
            }
        }
        
        floatingViewReference.y = (int) calculateYPosition(view);
        // Every EBlockView here must be a ClearView. The extra top margin moves the top down and
        // shrinks the height by the same amount, keeping the bottom. Example: y 100, height 50,
        // margin 10 gives y 110, height 40.
        if(view instanceof EBlockView) {
            int extraMargin = (((ClearView) view).getExtraTopMargin());
            floatingViewReference.y += extraMargin;
            floatingViewReference.height -= extraMargin;
        }
    }

    private Rectangle getAllocationForFloatingView(View view) {
        Rectangle toBeUpdated = (Rectangle)_leftAlignedMap.get(view);
        if(toBeUpdated == null) {
            toBeUpdated = (Rectangle)_rightAlignedMap.get(view);
        }
        return toBeUpdated;
    }

    /**
     * Collects first and removes afterwards; removing from the map while iterating its key set
     * would throw ConcurrentModificationException. Views with no parent are dropped.
     */
    void checkAndRemoveInvalidViews(Map referenceMap) {
        Set keyset = referenceMap.keySet();
        Iterator keys = keyset.iterator();
        List toRemove = new ArrayList();
        while(keys.hasNext()) {
            View view = (View)keys.next();
            if(view.getParent() == null) {
                toRemove.add(view);
            }
        }
        for (Object aToRemove : toRemove) referenceMap.remove(aToRemove);
    }

    /**
     * Calculate which vertical position the view is at - relative to parent BaseElement.
     * This method is used by ALL views to figure out if an inset is in place at their vertical
     * position.  This is because DivViews can be child of many different Views, not just
     * EBlockViews.  This routine takes into account all views - up to the
     * containing BaseEelmentView.
     * This method swallows nested InsetBlockViews as containers of nested html through nested tables
     * views.  DivViews are not swallowed as they can be peer to nested html - eg an image in a
     * nested html inside a float div in a nested table might persiste on through the document,
     * but it will only be viewable in the first body view.
     * @param childView to caclulate the position if
     * @return childView's y position to its containing BaseElementView (or br widget)
     */
    public float calculateYPosition (View childView) {
        _heightLeft = 0;
        _heightRight = 0;
        View parentView = childView.getParent();
        float y = 0;
        if (parentView != null) {
            View grandParentView = parentView.getParent();
            if (childView instanceof LorvoriaImageView) {
                y += addPreviousSiblingHeightsToViewsYPosition(parentView, grandParentView);
                short topInset = ((EParagraphView) grandParentView).getTopInset();
                y += topInset;
            } else {
                y += addPreviousSiblingHeightsToViewsYPosition(childView, parentView);
            }
            if (!(childView instanceof LorvoriaImageView)) {
                grandParentView = parentView;
            }
            // Column heights carry over between ancestor levels; they are not reset per level.
            while (grandParentView.getParent() != null) {
                y += calculateYPositionHelper(grandParentView);
                grandParentView = grandParentView.getParent();
                if (grandParentView instanceof InsetBlockView) {
                y += ((InsetBlockView)grandParentView).getTopInset();
                } else if (isHtmlView(grandParentView)) {
                    y += grandParentView.getContainer().getInsets().top;
                }
            }
        }
        return y;
    }

    private boolean isHtmlView(View view) {
        Element element = view.getElement();
        String name = element.getName();
        return (name != null && name.equalsIgnoreCase(HTML.Tag.HTML.toString()));
    }

    /**
     * @param childView
     * @return this childViews y offset relative to the parent of its parent
     */
    float calculateYPositionHelper(View childView){
        View parentView = childView.getParent();
        // Children of an ERowView take no offset from their siblings.
        if (parentView instanceof ERowView) {
            return 0;
        } else {
            return addPreviousSiblingHeightsToViewsYPosition(childView, parentView);
        }
    }

    /**
     * Calculates the sum of the heights of all the previous siblings in parent, for childView.
     * Update column heights for longer column.
     * @param childView to find out the offset of
     * @param parentView in which to find all childView's previous siblings
     * @return the y offset position that childView starts in the container
     */
    float addPreviousSiblingHeightsToViewsYPosition(View childView, View parentView) {
        float y = 0;
        // A floated child in a laid-out box reads its offset straight from the layout. Its clear
        // state only zeroes the pending columns here; the cleared height is not added to y.
        if (parentView instanceof BoxViewImplementation && viewUtils.isFloatedView(childView)) {
            int i = viewUtils.getOffsetInAncestor(parentView, childView);
            y = ((BoxViewImplementation)parentView).getOffset(View.Y_AXIS, i);
            addAffectsOfClearAttribute(childView);
            return y;
        }
        for (int i = 0; i < parentView.getViewCount(); i++) {
            View sibling = parentView.getView(i);
            if (sibling == childView) break;
            if (sibling != null && !viewUtils.isFloatedView(sibling)) {
                // Runs before y includes this sibling, so the image's column is measured from the
                // sibling's bottom edge.
                updateHeightsForFloatingImagesInParagraphs(y, sibling);
                float preferredSpan = parentView instanceof BoxViewImplementation ?
                        ((BoxViewImplementation) parentView).getSpan(View.Y_AXIS, i) :
                        sibling.getPreferredSpan(View.Y_AXIS);
                y += preferredSpan + addAffectsOfClearAttribute(sibling);
                _heightLeft = Math.max(0, _heightLeft - preferredSpan);
                _heightRight = Math.max(0, _heightRight - preferredSpan);
            } else {
                updateHeightForFloatingDivs(sibling);
            }
        }
        return y;
    }

    private void updateHeightForFloatingDivs(View sibling) {
        if (sibling != null) {
            if(((FloatableView)sibling).isOnLeft()) {
                _heightLeft += sibling.getPreferredSpan(View.Y_AXIS);
            } else {
                _heightRight += sibling.getPreferredSpan(View.Y_AXIS);
            }
        }
    }

    /**
     * For every floated image in any row of a paragraph sibling, adds the registered float height
     * remaining below the paragraph's bottom, plus the paragraph height. The caller then subtracts
     * the paragraph span. Example: a paragraph at y 0, height 40, with a left image registered at
     * y 0, height 100. Here 60 + 40 is added and 40 removed, leaving 60 pending. Each floated
     * image adds separately.
     */
    void updateHeightsForFloatingImagesInParagraphs(float y, View sibling) {
        if (sibling instanceof EParagraphView) {
            for (int rowIndex = 0; rowIndex < sibling.getViewCount(); rowIndex++) {
                View row = sibling.getView(rowIndex);
                for (int elementIndex = 0; elementIndex < row.getViewCount(); elementIndex++) {
                    View rowElement = row.getView(elementIndex);
                    if (rowElement instanceof LorvoriaImageView) {
                        LorvoriaImageView imageView = (LorvoriaImageView) rowElement;
                        if (imageView.isFloated()) {
                            float siblingHeight = sibling.getPreferredSpan(View.Y_AXIS);
                            if (imageView.isOnLeft()) {
                                _heightLeft += getRemainingLeftHeightAtYPosition(y + siblingHeight)
                                        + siblingHeight;
                            } else {
                                _heightRight += getRemainingRightHeightAtYPosition(y + siblingHeight)
                                        + siblingHeight;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @param view is checked for a clear:left or clear:right attribute and adjusts the column
     * heights accordingly.
     * @return the new y offset position
     */
    float addAffectsOfClearAttribute(View view) {
        float left, right;
        if (view instanceof ClearView) {
            // clear states: 0 none, 1 both, 2 right, 3 left
            if(((ClearView)view).getClearState() != 0) {
                switch(((ClearView)view).getClearState()) {
                    case 3:
                        left = _heightLeft;
                        _heightLeft = 0;
                        return left;
                    case 2:
                        right = _heightRight;
                        _heightRight = 0;
                        return right;
                    case 1:
                        left = _heightLeft;
                        right = _heightRight;
                        _heightLeft = 0;
                        _heightRight = 0;
                        return Math.max(left, right);
                }
            }
        }
        return 0;
    }

    /**
     * A CSS float takes precedence over HTML align unless it is absent or "none", and case does
     * not matter. A CSS float of "center" gives IGNORE even when align is left. Both attribute
     * values must be Strings.
     */
    private int checkAlignment(AttributeSet cssAttributes, AttributeSet htmlAttributes){
        String cssAlignValue = (String) cssAttributes.getAttribute(CSS.Attribute.FLOAT);
        String htmlAlignValue = (String) htmlAttributes.getAttribute(HTML.Attribute.ALIGN);

        if (cssAlignValue == null || cssAlignValue.equalsIgnoreCase("none")) {
            if (htmlAlignValue != null) {
                return checkAlignmentHelper(htmlAlignValue);
            } else {
                return IGNORE;
            }
        } else {
            return checkAlignmentHelper(cssAlignValue);
        }
    }

    private int checkAlignmentHelper(String alignValue) {
        alignValue = alignValue.toLowerCase();
        return (alignValue.equals("left"))?
            LEFT : (alignValue.equals("right"))?
                RIGHT : IGNORE;
    }
    
    /**
     * It is assumed that the FloatManager is up to date.  Therefore, removeView
     * needs to be called first if a floater is removed.
     * Note: This function will work for the resultant flow in a set of floating
     * elements that are predefined in a document.  For a table, a view must be
     * added first for its offset to be factored.
     * @param view to retrive the left inset information about
     * @return the full offset which applies to view
     */
    public float getLeftInsetOfView(View view){
        // With no left floats, the position walk is skipped and _viewToAdjustAgainst is left as it
        // was.
        if(!_leftAlignedMap.isEmpty()) {
            float argumentYPos = getYPositionOfView(view);
            return getLeftInsetOfViewAtY(view, argumentYPos);
        } else {
            return 0;
        }
    }

    /**
     * It is assumed that the FloatManager is up to date.  Therefore, removeView
     * needs to be called first if a floater is removed.
     * Note: This function will work for the resultant flow in a set of floating
     * elements that are predefined in a document.  For a table, a view must be
     * added first for its offset to be factored.
     * @param view to retrive the available span information about
     * @return the full offset which applies to view
     */
    public float getAvailableSpanOfView(View view) {
        float argumentYPos = getYPositionOfView(view);
        float leftInset = getLeftInsetOfViewAtY(view, argumentYPos);
        _viewToAdjustAgainst=null;
        return getAvailableSpanOfViewAtYWithInset(view, argumentYPos, leftInset);
    }

    /**
     * It is assumed that the FloatManager is up to date.  Therefore, removeView
     * needs to be called first if a floater is removed.
     * Note: This function will work for the resultant flow in a set of floating
     * elements that are predefined in a document.  For a table, a view must be
     * added first for its offset to be factored.
     * @param view to retrive the inset information about
     * @return the full offset and available span which applies to view
     */
    public float[] getLeftInsetAndAvailableSpanForView(View view) {
        float[] insets = EMPTY_INSETS;
        float argumentYPos = getYPositionOfView(view);
        float leftInset = getLeftInsetOfViewAtY(view, argumentYPos);
        _viewToAdjustAgainst = null;
        float availableSpan = getAvailableSpanOfViewAtYWithInset(view, argumentYPos, leftInset);
        if (leftInset != 0 || availableSpan != Float.MAX_VALUE) {
            insets = new float[] {leftInset, availableSpan};
        }
        return insets;
    }

    /**
     * calculateYPosition leaves the column heights of its walk in _heightLeft and _heightRight,
     * and addAffectOfClearForParagraph consumes them. Nothing that calls calculateYPosition may
     * run between the two.
     */
    private float getYPositionOfView(View view) {
        float argumentYPos = calculateYPosition(view);
        View parentView = view.getParent();
        // An EParagraphView parent must also be a ClearView. Its extra top margin moves the row
        // down.
        if(parentView instanceof EParagraphView) {
            argumentYPos += ((ClearView)parentView).getExtraTopMargin();
        }
        argumentYPos = addAffectOfClearForParagraph(view, argumentYPos);
        return argumentYPos;
    }

    private float getAvailableSpanOfViewAtYWithInset(View view, float argumentYPos, float leftInset) {
        // getRightInset must come before adjustAvailableSpan, because it sets
        // _viewToAdjustAgainst, which decides whether the ancestor allocation is measured.
        // Subtracting a pixel-sized inset from Float.MAX_VALUE leaves Float.MAX_VALUE, so an
        // unbounded span stays recognisable.
        float availableSpan = getRightInset(view, argumentYPos);
        availableSpan = adjustAvailableSpan(view, availableSpan);
        availableSpan -= leftInset;
        return availableSpan;
    }

    /**
     * Applies the clear state of the row's grandparent, using the column heights still pending
     * from the last position walk. Views that are not paragraph rows are unchanged.
     */
    float addAffectOfClearForParagraph(View view, float argumentYPos) {
        if(view instanceof EParagraphRow) {
            View grandParent = view.getParent().getParent();
            argumentYPos += addAffectsOfClearAttribute(grandParent);
        }
        return argumentYPos;
    }

    private float getLeftInsetOfViewAtY(View view, float argumentYPos) {
        return checkForInset(argumentYPos, _leftAlignedMap, view);
    }

    /**
     * This position lacks the paragraph margin and clear adjustments that getYPositionOfView adds.
     */
    public float getRightInset(View view){
        return getRightInset(view, calculateYPosition(view));
    }

    public float getRightInset(View view, float argumentYPos){
        return checkForInset(argumentYPos, _rightAlignedMap, view);
    }

    /**
     * Starts unbounded. A positive CSS width on the parent caps it. When a right float was found
     * and not testing, the nearest EBlock ancestor's allocated width is used instead, minus the
     * right inset and any paragraph left inset, floored at 0. Example: width 500, right inset 120,
     * paragraph left inset 20 gives 360. With no allocation, the CSS width or the unbounded value
     * stands.
     */
    float adjustAvailableSpan(View targetView, float insetForRightAlignedFloatingViews) {
        float adjustedAvailableSpan = Float.MAX_VALUE;


        View parent = targetView.getParent();
        float cssWidth = CSSUtils.getCssWidth(parent);

        if (cssWidth > 0) {
            adjustedAvailableSpan = cssWidth;
        }

        // TODO this is a bit hacky... :-) Fix for rightInset testing.
        if(thereAreRightAlignedViews() && _notTesting) {

            Rectangle allocation = viewUtils.convertToRectangle(viewUtils.getNearestEBlockAncestorsAllocation(targetView));

            if (allocation != null) {
                adjustedAvailableSpan = allocation.width - insetForRightAlignedFloatingViews;
                adjustedAvailableSpan -= getLeftInsetAdjustmentForParagraphRows(targetView);
                return Math.max(adjustedAvailableSpan,0);
            }
        }
        return adjustedAvailableSpan;
    }

    private float getLeftInsetAdjustmentForParagraphRows(View targetView) {
        if(targetView instanceof EParagraphRow) {
            return ((EParagraphView)targetView.getParent()).getLeftInset();
        }
        return 0;
    }

    /**
     * Probes a band one pixel tall at argumentYPos (truncated to int) across the full width, so a
     * float at y 100 with height 50 narrows positions 100 to 149. Floats count only if they are in
     * the same table cell as targetView (or both are outside any cell) and
     * rowContainsFloatingView(floatingView, targetView) is false. Of those, the one starting
     * lowest wins; on equal y the later sibling wins, being farther from the margin. The inset is
     * the winner's width plus the widths of floats between it and the margin, or 0 when nothing
     * intersects. The winner, or null, is left in _viewToAdjustAgainst.
     */
    private float checkForInset(float argumentYPos, Map alignmentMap, View targetView) {
        Set keyset = alignmentMap.keySet();

        Iterator keys = keyset.iterator();
        ArrayList intersectingRectangles = new ArrayList();
        ArrayList intersectingViews = new ArrayList();
        // Starts at y -1 with width 0. Any float at y 0 or more replaces it through the greater-y
        // branch, and a candidate left unchanged gives an inset of 0.
        Rectangle candidateRectangle = EMPTY_RECTANGLE;
        View candidateView = null;
        int viewAreaHeight = 1;
        Rectangle viewArea = new Rectangle(0, (int) argumentYPos, Integer.MAX_VALUE, viewAreaHeight);
        while(keys.hasNext()) {
            View floatingView = (View) keys.next();
            if(!canViewBeAffectedByInsetsFromFloatingView(targetView, floatingView)
                || rowContainsFloatingView(floatingView, targetView)) {
                continue;
            }
            Rectangle floatingViewRef = (Rectangle) alignmentMap.get(floatingView);
            if(doesFloatingViewIntersectParentArea(viewArea, floatingViewRef)) {
                if (floatingViewRef.y == candidateRectangle.y) {
                    boolean isFloatingViewFartherestFromTheMargin = doesFirstComeAfterSecondInParent(floatingView, candidateView);
                    if (isFloatingViewFartherestFromTheMargin) {
                        candidateRectangle = floatingViewRef;
                        candidateView = floatingView;
                    }
                } else if (floatingViewRef.y > candidateRectangle.y && isNotSubsequentDiv(targetView, floatingView)) {
                    candidateRectangle = floatingViewRef;
                    candidateView = floatingView;
                }
            }
        }
        intersectingRectangles.add(candidateRectangle);
        intersectingViews.add(candidateView);
        float inset = candidateRectangle.width;
        this._viewToAdjustAgainst = candidateView;
        if(inset > 0) {
            inset += getInsetBetweenCandidateAndMargin(intersectingRectangles, intersectingViews, alignmentMap, targetView);
        }
        return inset;
    }

    private boolean isNotSubsequentDiv(View targetView, View floatingView) {
        return !(areDivViews(targetView, floatingView))
                || doesFirstComeAfterSecondInParent(targetView, floatingView);
    }

    private boolean areDivViews(View targetView, View floatingView) {
        return targetView instanceof DivView && floatingView instanceof DivView;
    }

    private boolean thereAreRightAlignedViews() {
        return checkIsRequired();
    }

    /**
     * A float never insets itself. Only views under the same nearest ECellView, or both under
     * none, interact.
     */
    boolean canViewBeAffectedByInsetsFromFloatingView(View view, View floatingView) {
        return (view != floatingView) && notInDifferentCells(view, floatingView);
    }

    private boolean notInDifferentCells(View view, View floatingView) {
        return findFirstParentCellView(view) == findFirstParentCellView(floatingView);
    }

    private View findFirstParentCellView(View view) {
        View viewCompareRootAncestor = view.getParent();
        while(viewCompareRootAncestor != null && !(viewCompareRootAncestor instanceof ECellView)) {
            viewCompareRootAncestor = viewCompareRootAncestor.getParent();
        }
        return viewCompareRootAncestor;
    }

    private boolean doesFloatingViewIntersectParentArea(Rectangle parentArea, Rectangle floatingViewRef) {
        return parentArea.intersects(floatingViewRef);
    }

    /**
     * Walks outward toward the margin. For each rectangle in the list it picks, among floats
     * overlapping it, the one lying between it and the margin. It adds that float's width and
     * appends it to both lists, so the loop visits it next. The lists are the caller's and grow
     * during the loop. Example: left floats A, B, C side by side, with C (width 100) found first,
     * then B (80) and A (60). This returns 140, and checkForInset's inset is 240.
     */
    private float getInsetBetweenCandidateAndMargin(ArrayList intersectingRectangles,
                                                             ArrayList intersectingViews,
                                                             Map alignmentMap,
                                                             View targetView) {
        
        Set keyset = alignmentMap.keySet();

        Rectangle viewToAdjustAgainstRectangle = EMPTY_RECTANGLE;
        if(!intersectingRectangles.isEmpty())
            viewToAdjustAgainstRectangle = (Rectangle)intersectingRectangles.get(0);

        float inset = 0;
        for(int i = 0; i < intersectingRectangles.size(); i++) {
            View candidateView = null;
            Rectangle markRectangle = (Rectangle) intersectingRectangles.get(i);
            View markView = (View)intersectingViews.get(i);
            Rectangle candidateRectangle = EMPTY_RECTANGLE;
            for (Object aKeyset : keyset) {
                View couldBeCandidateView = (View) aKeyset;
                Rectangle couldBeCandidateRectangle = (Rectangle) alignmentMap.get(couldBeCandidateView);
                // A non-floated DivView as the mark leads nowhere. Floats under targetView's row
                // and rectangles already counted are skipped.
                if (!isNotANonFloatingDivView(markView) || rowContainsFloatingView(couldBeCandidateView, targetView)
                        || isReferenceAlreadyUsedForInset(intersectingRectangles, couldBeCandidateRectangle)) continue;

                // A null targetView, as from getAllPosibleViews and getInsetAtYPosition, skips the
                // table cell check.
                boolean viewNotInDifferentCells = (targetView == null) || notInDifferentCells(targetView, couldBeCandidateView);
                
                if (markRectangle.intersects(couldBeCandidateRectangle)
                        && foundABetterCandidate(couldBeCandidateView, candidateView, markView, alignmentMap)
                        && viewNotInDifferentCells) {
                    // Also moves _viewToAdjustAgainst toward the overlapping float that starts
                    // highest. This only happens when checkForInset left it non-null.
                    viewToAdjustAgainstRectangle = checkForNewViewToAdjustAgainst(viewToAdjustAgainstRectangle, couldBeCandidateView, couldBeCandidateRectangle);
                    if(couldBeCandidateRectangle.y >= candidateRectangle.y) {
                        candidateRectangle = couldBeCandidateRectangle;
                        candidateView = couldBeCandidateView;
                    }
                }
            }
            if(candidateRectangle.width > 0) {
                intersectingRectangles.add(candidateRectangle);
                intersectingViews.add(candidateView);
                inset += candidateRectangle.width;
            }
        }
        return inset;
    }

    boolean isNotANonFloatingDivView(View view) {
        return !(view instanceof DivView) || ((FloatableView)view).isFloated();
    }

    /**
     * Acts only when _viewToAdjustAgainst is set. Moves it to a float that starts higher, or at
     * the same y comes after it in the parent.
     */
    private Rectangle checkForNewViewToAdjustAgainst(Rectangle viewToAdjustAgainstRectangle, View couldBeCandidateView, Rectangle couldBeCandidateRectangle) {
        if(checkIsRequired()
            && (couldBeCandidateRectangle.y < viewToAdjustAgainstRectangle.y
                || couldBeCandidateRectangle.y == viewToAdjustAgainstRectangle.y
                && doesFirstComeAfterSecondInParent(_viewToAdjustAgainst, couldBeCandidateView)
            )) {
            _viewToAdjustAgainst = couldBeCandidateView;
            viewToAdjustAgainstRectangle = couldBeCandidateRectangle;
        }
        return viewToAdjustAgainstRectangle;
    }

    private boolean checkIsRequired() {
        return _viewToAdjustAgainst != null;
    }

    private boolean foundABetterCandidate(View couldBeCandidateView, View candidateView, View markView, Map alignmentMap) {
        // With no candidate yet, the empty rectangle's y of -1 is compared.
        Rectangle candidateRectangle = EMPTY_RECTANGLE;
        if (candidateView != null) {
            candidateRectangle = (Rectangle)alignmentMap.get(candidateView);
        }

        Rectangle couldBeCandidateRectangle = (Rectangle)alignmentMap.get(couldBeCandidateView);
        Rectangle markRectangle = (Rectangle)alignmentMap.get(markView);

        return (couldBeCandidateRectangle.y == candidateRectangle.y) ?
                isCouldBeCandidateBetweenCandidateAndMark(couldBeCandidateView, candidateView, markView) :
                isCouldBeCandidateBetweenCandidateAndMark(couldBeCandidateView, markView, candidateRectangle, couldBeCandidateRectangle, markRectangle);
    }

    /**
     * At a different y: qualifies when it starts below the current candidate and no lower than the
     * mark. At the mark's own y it must come before the mark in the parent.
     */
    private boolean isCouldBeCandidateBetweenCandidateAndMark(View couldBeCandidateView, View markView, Rectangle candidateRectangle, Rectangle couldBeCandidateRectangle, Rectangle markRectangle) {
        boolean candidateYGreater = couldBeCandidateRectangle.y > candidateRectangle.y;
        boolean candidateIsOutsideOfMark =
                couldBeCandidateRectangle.y == markRectangle.y ?
                        doesFirstComeAfterSecondInParent(markView, couldBeCandidateView) :
                        couldBeCandidateRectangle.y <= markRectangle.y;
        return candidateYGreater && candidateIsOutsideOfMark;
    }

    /**
     * At the current candidate's y: qualifies when it comes after the candidate and before the
     * mark in the parent.
     */
    private boolean isCouldBeCandidateBetweenCandidateAndMark(View couldBeCandidateView, View candidateView, View markView) {
        boolean doesCandidateComeBtweenMarkAndMargin = doesFirstComeAfterSecondInParent(couldBeCandidateView, candidateView);
        boolean doesMarkOutsideAfterCandidateInParent = doesFirstComeAfterSecondInParent(markView, couldBeCandidateView);
        return doesCandidateComeBtweenMarkAndMargin && doesMarkOutsideAfterCandidateInParent;
    }

    /**
     * Indexes come from each view's own parent, so the result orders them only when both share
     * that parent.
     */
    public boolean doesFirstComeAfterSecondInParent(View firstView, View secondView) {
        int firstViewIndex = viewUtils.getOffsetInParent(firstView);
        int secondViewIndex = viewUtils.getOffsetInParent(secondView);
        return firstViewIndex > secondViewIndex;
    }

    /**
     * Compares by identity, so two floats with equal rectangles are still distinct.
     */
    private boolean isReferenceAlreadyUsedForInset(ArrayList floatingViewRef, Rectangle otherFloatingViewRef) {
        for (Object aFloatingViewRef : floatingViewRef)
            if (otherFloatingViewRef == aFloatingViewRef) return true;
        return false;
    }

    boolean rowContainsFloatingView(View floatingView, View parentView) {
        return parentView != null && viewUtils.getViewIndex(floatingView, parentView) != -1;
    }

    /**
     * Return the height of the left float associated with the given view
     *
     * @param view to retriev the height for
     * @return the height
     */
    public int getLeftFloatHeight(View view) {
        return getFloatHeight(view, _leftAlignedMap);
    }

    /**
     * Return the height of the right float associated with the given view
     *
     * @param view to retriev the height for
     * @return the height
     */
    public int getRightFloatHeight(View view) {
        return getFloatHeight(view, _rightAlignedMap);
    }

    /**
     * 0 for a view that is not registered.
     */
    private int getFloatHeight(View view, Map map) {
        Rectangle reference = (Rectangle)map.get(view);
        if(reference == null) {
            return 0;
        }
        return reference.height;
    }

    /**
     * getLeftFloatHeightAtPosition should be seperited into distanceFromFloatMargin
     * and Y position from start to ensure dual position solution.
     * @param distanceFromMargin 
     * @param y the position of the second dual point
     * @return float at y position of the dual (distance, y) point
     */
    public float getLeftFloatHeightAtYPosition(int distanceFromMargin, int y) {
        return getFloatHeightAtYPosition(distanceFromMargin, y, _leftAlignedMap);
    }

    /**
     * getRightFloatHeightAtPosition should be seperited into distanceFromFloatMargin
     * and Y position from start to ensure dual position solution.
     * @param distanceFromMargin 
     * @param y the position of the second dual point
     * @return float at y position of the dual (distance, y) point
     */
    public float getRightFloatHeightAtYPosition(int distanceFromMargin, int y) {
        return getFloatHeightAtYPosition(distanceFromMargin, y, _rightAlignedMap);
    }

    private float getFloatHeightAtYPosition(int distanceFromMargin, int y, Map alignmentMap) {
        return getRectanglePropertyAtYPositionHelper(distanceFromMargin, y, alignmentMap, true, 0);
    }

    /**
     * getLeftAlignedFloatingViewYPosition should be seperited into distanceFromFloatMargin
     * and Y position from start to ensure dual position solution.
     * @param distanceFromMargin 
     * @param y the position of the second dual point
     * @return float at y position of the dual (distance, y) point
     */
    public float getLeftAlignedFloatingViewYPosition(int distanceFromMargin, int y) {
        return getFloatingViewYPosition(distanceFromMargin, y, _leftAlignedMap);
    }

    /**
     * getRightAlignedFloatingViewYPosition should be seperited into distanceFromFloatMargin
     * and Y position from start to ensure dual position solution.
     * @param distanceFromMargin 
     * @param y the position of the second dual point
     * @return float at y position of the dual (distance, y) point
     */
     public float getRightAlignedFloatingViewYPosition(int distanceFromMargin, int y) {
         return getFloatingViewYPosition(distanceFromMargin, y, _rightAlignedMap);
     }

    private float getFloatingViewYPosition(int distanceFromMargin, int y, Map alignmentMap) {
        return getRectanglePropertyAtYPositionHelper(distanceFromMargin, y, alignmentMap, false, Float.MIN_VALUE);
    }

    /**
     * With nothing at y, failValue is returned: 0 for heights, Float.MIN_VALUE for y positions.
     * Float.MIN_VALUE is the smallest positive float, not a negative value, so compare against it
     * exactly.
     */
    private float getRectanglePropertyAtYPositionHelper(int distanceFromMargin, int y, Map alignmentMap, boolean returnHeight, float failValue) {
        List possibleViews = getAllPosibleViews(y, alignmentMap);
        return possibleViews.isEmpty() ?
                    failValue :
                    (possibleViews.size() == 1) ?
                        getRectanglePropertyForSingleValue(distanceFromMargin, alignmentMap, returnHeight, failValue, possibleViews) :
                        getRectanglePropertyForMultipleValues(distanceFromMargin, alignmentMap, returnHeight, failValue, possibleViews);
    }

    private float getRectanglePropertyForSingleValue(int distanceFromMargin, Map alignmentMap, boolean returnHeight, float failValue, List possibleViews) {
        Object view = possibleViews.get(0);
        Rectangle managerRectangle = (Rectangle)alignmentMap.get(view);
        // A distance equal to the width still matches.
        if(distanceFromMargin <= managerRectangle.width)
            return getRectangleReturnProperty(returnHeight, managerRectangle);
        return failValue;
    }

    /**
     * Floats in FloatManagerViewComparator order occupy consecutive width bands from the margin,
     * both ends inclusive. Widths 100 and 80 cover 0 to 100 and 100 to 180, and 100 matches the
     * first.
     */
    private float getRectanglePropertyForMultipleValues(int distanceFromMargin, Map alignmentMap, boolean returnHeight, float failValue, List possibleViews) {
        Collections.sort(possibleViews, new FloatManagerViewComparator(alignmentMap, this));
        int width = 0;
        for (Object view : possibleViews) {
            Rectangle managerRectangle = (Rectangle) alignmentMap.get(view);
            if (width <= distanceFromMargin &&
                    distanceFromMargin <= (width + managerRectangle.width))
                return getRectangleReturnProperty(returnHeight, managerRectangle);
            width += managerRectangle.width;
        }
        return failValue;
    }

    private float getRectangleReturnProperty(boolean returnHeight, Rectangle managerRectangle) {
        return (returnHeight) ?
                managerRectangle.height :
                managerRectangle.y;
    }

    private List getAllPosibleViews(int y, Map alignmentMap) {
        ArrayList views = new ArrayList();
        ArrayList rectangles = new ArrayList();
        for (Object e : alignmentMap.entrySet()) {
            Rectangle rectangle = (Rectangle) ((Map.Entry) e).getValue();
            if (rectangle.contains(0, y)) {
                views.add(((Map.Entry) e).getKey());
                rectangles.add(rectangle);
            }
        }
        // The inset is discarded; the call only appends to views. The returned list can therefore
        // also hold floats reached by the walk that do not themselves contain y.
        getInsetBetweenCandidateAndMargin(rectangles, views, alignmentMap, null);
        return views;
    }

    
    /**
     * getLeftInsetAtPosition should be called after the distanceFromFloatMargin
     * is confirmed with the getLeftFloatHeightAtPosition method.
     * @param distanceFromMargin 
     * @param y the position of the second dual point
     * @return float value at y position of the dual (distance, y) point
     */
    public float getLeftInsetAtYPosition(int distanceFromMargin, int y) {
        return getInsetAtYPosition(y, distanceFromMargin, _leftAlignedMap);
    }

    /**
     * getRightInsetAtPosition should be called after the distanceFromFloatMargin
     * is confirmed with the getRightFloatHeightAtPosition method.
     * @param distanceFromMargin 
     * @param y the position of the second dual point
     * @return float value at y position of the dual (distance, y) point
     */
    public float getRightInsetAtAtYPosition(int distanceFromMargin, int y) {
        return getInsetAtYPosition(y, distanceFromMargin, _rightAlignedMap);
    }


    /**
     * Here y comes first, unlike in the public callers. Picks the covering float starting lowest,
     * the later sibling on ties, then adds the floats between it and the margin. A total below
     * distanceFromMargin gives 0.
     */
    private float getInsetAtYPosition(int y, int distanceFromMargin, Map alignmentMap) {
        Set keys = alignmentMap.keySet();
        Iterator iterator = keys.iterator();
        Rectangle greatestRect = null;
        View greastViewForRect = null;
        while(iterator.hasNext()) {
            Object view = iterator.next();
            Rectangle rectangle = (Rectangle) alignmentMap.get(view);
            if (rectangle.contains(0, y)
                && (greatestRect == null || rectangle.y > greatestRect.y
                    || rectangle.y == greatestRect.y && doesFirstComeAfterSecondInParent((View)view, greastViewForRect))
                ) {
                greatestRect = rectangle;
                greastViewForRect = (View)view;
            }
        }
        float inset = 0;
        if(greatestRect != null) {
            ArrayList rectangles = new ArrayList();
            rectangles.add(greatestRect);
            ArrayList views = new ArrayList();
            views.add(greastViewForRect);
            inset = greatestRect.width + getInsetBetweenCandidateAndMargin(rectangles, views, alignmentMap, null);
        }
        if (inset < distanceFromMargin) {
            inset = 0;
        }
        return inset;
    }

    /**
     * @param y the y offset from the top of the text
     * @return remaining height of the tallest float at y position
     */
    public float getRemainingHeightAtYPosition(float y) {
        return Math.max(getRemainingHeightAtYPosition(y, _leftAlignedMap, null),
                getRemainingHeightAtYPosition(y, _rightAlignedMap, null));
    }

    /**
     * @param y the y offset from the top of the text
     * @return remaining height of floats on left at y position
     */
    public float getRemainingLeftHeightAtYPosition(float y) {
        return getRemainingHeightAtYPosition(y, _leftAlignedMap, null);
    }

    /**
     * @param y the y offset from the top of the text
     * @return remaining height of floats on right at y position
     */
    public float getRemainingRightHeightAtYPosition(float y) {
        return getRemainingHeightAtYPosition(y, _rightAlignedMap, null);
    }

    /**
     * @param view to calculate remaining height for
     * @return remaining height of the tallest float at the y offset of the view
     */
    public float getRemainingHeightAtView(View view) {
        float y = calculateYPosition(view);
        return Math.max(getRemainingHeightAtYPosition(y, _leftAlignedMap, view),
                getRemainingHeightAtYPosition(y, _rightAlignedMap, view));
    }

    /**
     * @param view to calculate remaining height for
     * @return remaining height of floats on left at y position of the view
     */
    public float getRemainingLeftHeightAtView(View view) {
        return getRemainingHeightAtYPosition(calculateYPosition(view), _leftAlignedMap, view);
    }

    /**
     * @param view to calculate remaining height for
     * @return remaining height of floats on right at y position of the view
     */
    public float getRemainingRightHeightAtView(View view) {
        return getRemainingHeightAtYPosition(calculateYPosition(view), _rightAlignedMap, view);
    }

    /**
     * @param y the y offset from the top of the text
     * @param view to calculate remaining height for - can be null
     * @return the tallest remaining height of the last left/right float boxes prior to y position
     */
    public float getRemainingHeightAtYPosition(float y, View view) {
        return Math.max(getRemainingHeightAtYPosition(y, _leftAlignedMap, view),
                getRemainingHeightAtYPosition(y, _rightAlignedMap, view));
    }

    public boolean isViewAffectedByFloatingView(View view, FloatableView floatingView) {
        float y = calculateYPosition(view);
        return isPointAffectedByFloatingView(floatingView, view, y, _leftAlignedMap) ||
                isPointAffectedByFloatingView(floatingView, view, y, _rightAlignedMap);
    }

    /**
     * @param y the y offset from the top of the text
     * @param alignmentMap of floating views to left or right margin
     * @param view to calculate remaining height for - can be null
     * @return the remaining height of the last left/right float boxes prior to y position
     */
    float getRemainingHeightAtYPosition(float y, Map alignmentMap, View view) {
        float remainingHeight = 0;
        Set keys = alignmentMap.keySet();
        Iterator iterator = keys.iterator();
        while(iterator.hasNext()) {
            Object floatingView = iterator.next();
            if(isPointAffectedByFloatingView((FloatableView)floatingView, view, y, alignmentMap)) {
                Rectangle rectangle = (Rectangle) alignmentMap.get(floatingView);
                remainingHeight = Math.max(remainingHeight, rectangle.height - (y - rectangle.y));
            }
        }
        keys = alignmentMap.keySet();
        iterator = keys.iterator();
        while(iterator.hasNext()) {
            Object floatingView = iterator.next();
            if(isClearToBeAdded((FloatableView)floatingView, view)) {
                Rectangle rectangle = (Rectangle) alignmentMap.get(floatingView);
                remainingHeight += rectangle.height;
            }
        }
        return remainingHeight;
    }

    /**
     * Both views must be floated ClearViews, and view a FloatableView. A left float clearing left
     * or both counts only when view clears left or both. Any other float counts when both it and
     * view clear right or both. Either way the float's element must start at or before view's.
     */
    private boolean isClearToBeAdded(FloatableView floatableView, View view) {
        if(view == floatableView) {
            return false;
        }
        if(areBothViewsInstancesOfFloatableViewAndClearView(floatableView, view)) {
            if(((FloatableView)view).isFloated() &&
                    floatableView.isFloated()) {
                int clearState = ((ClearView)view).getClearState();
                int clearFloatingState = ((ClearView)floatableView).getClearState();
                int originOffset = view.getElement().getStartOffset();
                int floatingOffset = ((View)floatableView).getElement().getStartOffset();
                if(floatableView.isOnLeft() && isClearViewClearLeftFloated(clearFloatingState)) {
                    if(isClearViewClearLeftFloated(clearState)) {
                        return doesFirstIntComeBeforeSecondInt(originOffset, floatingOffset);
                    }
                } else if(isClearViewClearRightFloated(clearFloatingState)
                        && isClearViewClearRightFloated(clearState)) {
                    return doesFirstIntComeBeforeSecondInt(originOffset, floatingOffset);
                }
            }
        }
        return false;

    }

    /**
     * Equal offsets count as coming before.
     */
    private boolean doesFirstIntComeBeforeSecondInt(int originOffset, int floatingOffset) {
        return floatingOffset <= originOffset;
    }

    private boolean areBothViewsInstancesOfFloatableViewAndClearView(FloatableView floatableView, View view) {
        return (view instanceof ClearView) && (floatableView instanceof ClearView) &&
                view instanceof FloatableView;
    }

    // clear state 2 is right, 1 is both
    private boolean isClearViewClearRightFloated(int clearState) {
        return clearState == 2 || clearState == 1;
    }

    // clear state 3 is left, 1 is both
    private boolean isClearViewClearLeftFloated(int clearState) {
        return clearState == 3 || clearState == 1;
    }

    /**
     * A null view skips the cell check. An unregistered float never affects anything.
     */
    private boolean isPointAffectedByFloatingView(FloatableView floatableView, View view, float y, Map map) {
        Rectangle allocation = (Rectangle) map.get(floatableView);
        boolean sameParent = true;
        if (view != null) {
            sameParent = canViewBeAffectedByInsetsFromFloatingView(view, (View)floatableView);
        }
        return allocation != null && allocation.contains(0,y) && sameParent;
    }

    /**
     * Any change prunes floats whose views have lost their parent.
     */
    public void changeUpdate(DocumentEvent e) {
        checkAndRemoveInvalidViews(_leftAlignedMap);
        checkAndRemoveInvalidViews(_rightAlignedMap);
    }

    public void removeUpdate(DocumentEvent e) {
        int removeStart = e.getOffset();
        int removeEnd = removeStart + e.getLength();
        removeDeletedViews(removeStart, removeEnd, _leftAlignedMap);
        removeDeletedViews(removeStart, removeEnd, _rightAlignedMap);

    }

    /**
     * Deletions are gathered before any removal, for the same iteration reason as
     * checkAndRemoveInvalidViews.
     */
    private void removeDeletedViews(int removeStart, int removeEnd, Map alignedMap) {
        Set keys = alignedMap.keySet();
        Iterator keyIterator = keys.iterator();
        List deletions = identifyViewsToBeDeleted(removeStart, removeEnd, keyIterator);
        removeViewsFromManager(alignedMap, deletions);
    }

    private List identifyViewsToBeDeleted(int removeStart, int removeEnd, Iterator keyIterator) {
        ArrayList deletions = new ArrayList();
        while (keyIterator.hasNext()) {
            View floatingView = (View)keyIterator.next();
            if (removeIsInTheRangeOfTheView(removeStart, removeEnd, floatingView)){
                deletions.add(floatingView);
                notifyViewParentThatViewWillBeRemoved(floatingView);
            }
        }
        return deletions;
    }

    /**
     * Only floats wholly inside the removed range are dropped. Removing offset 10, length 5 covers
     * 10 to 15: a float spanning 10 to 15 goes, one spanning 9 to 15 stays.
     */
    private boolean removeIsInTheRangeOfTheView(int removeStart, int removeEnd, View floatingView) {
        return removeStart <= floatingView.getStartOffset() &&
                removeEnd >= floatingView.getEndOffset();
    }

    /**
     * Tells the parent its layout must be redone. Skipped in UIUtils testing mode and for
     * parentless views.
     */
    private void notifyViewParentThatViewWillBeRemoved(View floatingView) {
        if(notTesting() && floatingView.getParent() != null) {
            floatingView.getParent().preferenceChanged(floatingView, true, true);
        }
    }

    private boolean notTesting() {
        return !UIUtils.testingMode;
    }

    private void removeViewsFromManager(Map alignedMap, List deletions) {
        for (Object deletion : deletions) {
            alignedMap.remove(deletion);
        }
    }

    /**
     * Only registered views are moved. The next addView recomputes y and overwrites this.
     */
    public void updateYPositionForView(View floatView, int y){
        Rectangle allocation = getAllocationForFloatingView(floatView);
        if(allocation != null) {
            allocation.y = y;
        }
    }
}

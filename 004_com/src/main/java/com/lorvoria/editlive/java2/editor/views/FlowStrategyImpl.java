package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.util.core.Ferret;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.FlowView;
import javax.swing.text.View;

/**
 * Holds floats deferred from one row to the next. This state carries across successive layoutRow
 * calls, so rows must be laid out in order and each strategy owns its own instance.
 */
public class FlowStrategyImpl implements Ferret {

    private List _leftAlignedViews = new ArrayList();
    private List _rightAlignedViews = new ArrayList();
    private final ViewUtils _viewUtils;

    public FlowStrategyImpl(ViewUtils viewUtils) {
        this._viewUtils = viewUtils;
    }

    protected int layoutRow(EFlowStrategy strategy, FlowView fv, int rowIndex, int pos) {
        EParagraphRow row = (EParagraphRow) fv.getView(rowIndex);
        // The row is rebuilt from scratch on every layout pass.
        row.removeAll();
        initialiseRow(strategy, fv, rowIndex, pos, row);
        int endOffset = adjustEndOffsetIfFloatingImageIsOnlyViewInRow(row);

        // On the paragraph's last row with floats still pending, drop the final view
        // so the row ends before the paragraph end.
        View parentView = row.getParent();
        if (parentView != null && row.getEndOffset() == parentView.getEndOffset()
            && (_leftAlignedViews.size() > 0 || _rightAlignedViews.size() > 0)) {
            endOffset = row.getEndOffset() - 1;
            row.remove(row.getViewCount() - 1);
        }

        return endOffset;
    }

    /*
     * If the next chunky of text displays as an image, and there is only one image
     * in the row, then a bit of annoying shoogling about is necessary to stop the
     * view ending up in a state where there is no room for it.
     */
    private int adjustEndOffsetIfFloatingImageIsOnlyViewInRow(EParagraphRow row) {
        int endOffset = row.getEndOffset();
        if (row.getViewCount() == 1) {
            View floatableView = row.getView(0);
            if (floatableView instanceof FloatableView && ((FloatableView) floatableView).isFloated()) {
                View parent = row.getParent();
                int i;
                // Finds the row within its parent and steps back one index. The offset moves to
                // one past the preceding row's end only when that index is above 0. If the row is
                // not found, the index equals the child count.
                for (i = 0; i < parent.getViewCount(); i++) {
                    if (parent.getView(i) == row) {
                        i -= 1;
                        break;
                    }
                }

                if (i > 0) {
                    endOffset = parent.getView(i).getEndOffset() + 1;
                }

                return endOffset;
            }
        }
        return endOffset;
    }

    private void initialiseRow(EFlowStrategy strategy, FlowView fv, int rowIndex, int pos, EParagraphRow row) {
        int flowAxis = fv.getFlowAxis();
        row.resetInsets();

        // Left floats deferred from the previous row go first. Their span is subtracted from this
        // row's space further down.
        int leftAlignedSpanUsed = insertLeftAlignedViewsFromPreviousRow(row, flowAxis);
        int leftInset = 0;
        int rightInset = 0;
        leftInset = getLeftInsetForRow(row);

        // Leave a little padding.
        if (leftInset > 0)
            leftInset += 2;

        // Deferred right floats are unregistered before the available span is queried. They are
        // registered again when they are appended after the loop.
        unregisterRightAlignedViewsToBeInserted();
        int avaiableSpanConsideringFloats = getAvailableSpanForRowConsideringFloats(row);

        row.addToLeftInset((short) leftInset);

        List viewsAtEnd = new LinkedList();

        int rightAlignedSpanUsed = insertRightAlignedViewsFromPreviousRow(viewsAtEnd, flowAxis);
        int x = fv.getFlowStart(rowIndex) + leftInset;

        int preX = x;
        int initialSpanAllocatedForThisRow = fv.getFlowSpan(rowIndex) - rightAlignedSpanUsed;
        // Worked example: flow span 500 less 100 of right floats gives 400. If only 350 is
        // available, the right inset becomes 50 (52 with padding) and the span becomes 350.
        if (initialSpanAllocatedForThisRow > avaiableSpanConsideringFloats) {
            rightInset = initialSpanAllocatedForThisRow - avaiableSpanConsideringFloats;
            initialSpanAllocatedForThisRow = avaiableSpanConsideringFloats;
        }

        // Leave a little padding.
        if (rightInset > 0)
            rightInset += 2;

        row.addToRightInset((short) rightInset);
        int spanRemainingForViewInsertion = initialSpanAllocatedForThisRow - leftAlignedSpanUsed;

        int end = fv.getEndOffset();
        boolean forcedBreak = false;
        // Zero remaining span still admits one view when exactly one position is left before the
        // end.
        while (pos < end && roomForMoreViews(spanRemainingForViewInsertion, pos, end)) {
            // Create the view to fit into the current span.
            View v = strategy.createView(fv, pos, spanRemainingForViewInsertion, rowIndex);
            if (v == null) {
                break;
            }

            // layout the view to the current span allocation.
            int chunkSpan = (int) v.getPreferredSpan(flowAxis);
            if ((spanRemainingForViewInsertion == 0) && (chunkSpan > 0)) {
                // The view does not fit, but it requires a
                // non-zero span since the current row is empty.
                // Leave it in the view tree, but force the row
                // to have a minimum allocation. This requires
                // the row to get the bad allocation and forces
                // the views on the row to the minimum.
                v = null;
                break;
            }

            if (v instanceof FloatableView && fv instanceof EParagraphView) {
                FloatableView floatView = (FloatableView) v;
                if (floatView.isFloated()) {
                    if (floatView.isOnLeft()) {

                        // A float is placed on this row only on the first row, when the row holds
                        // nothing but floatables, and outside right-to-left text. Otherwise it is
                        // deferred to the next row.
                        if (rowIndex == 0 && isEmptyOrHasOnlyImages(row) && !ElementUtils.isRTL(row.getElement())) {
                            insertLeftAlignedView(row, row.getViewCount(), v);
                            spanRemainingForViewInsertion -= chunkSpan;
                        } else {
                            _leftAlignedViews.add(v);
                        }
                        // x advances by the float's span whether it was placed or deferred.
                        x += chunkSpan;
                    } else {
                        if (rowIndex == 0 && isEmptyOrHasOnlyImages(row) && !ElementUtils.isRTL(row.getElement())) {
                            // Place the view at the end of this row.
                            viewsAtEnd.add(v);
                            initialSpanAllocatedForThisRow -= v.getPreferredSpan(View.X_AXIS);
                            spanRemainingForViewInsertion -= v.getPreferredSpan(View.X_AXIS);
                        } else {
                            _rightAlignedViews.add(v);
                        }
                    }
                    // Floats consume their offsets here and skip the break-weight handling below.
                    pos = v.getEndOffset();
                    continue;
                } else {
                    // A floatable view that is not floated is dropped from its float manager so it
                    // no longer counts as a float.
                    FloatManager floatManager = _viewUtils.getFloatManagerForContext(v);
                    if (floatManager != null) {
                        floatManager.removeView(v);
                    }
                }
            }

            // At a forced break the view is only broken if the row already has views. A lone view
            // is kept whole and ends the row.
            int breakWeight = v.getBreakWeight(flowAxis, pos, spanRemainingForViewInsertion);
            if (breakWeight >= View.ForcedBreakWeight) {
                // The view does not fit but it might be breakable. Try to
                // break the view, or just forget about it if there are
                // already some views in the row.
                int n = row.getViewCount();
                if (n > 0) {
                    v = v.breakView(flowAxis, pos, x, spanRemainingForViewInsertion);
                    if (v != null) {
                        chunkSpan = (int) v.getPreferredSpan(flowAxis);
                    } else {
                        chunkSpan = 0;
                    }
                }
                forcedBreak = true;
            }

            // Register the view fragment if it didn't require
            // forcing into the row.
            spanRemainingForViewInsertion -= chunkSpan;
            x += chunkSpan;
            if (v != null) {
                row.append(v);
                pos = v.getEndOffset();
            }

            if (forcedBreak) {
                // There has to be a fragment without anything else
                // in the row, and it is minimally sized which
                // will represent a bad allocation.
                break;
            }
        }

        // A row left with no views gets a zero-span view, so every row has at least one child.
        if ((row.getViewCount() == 0) && (viewsAtEnd.size() == 0)) {
            View view = strategy.createView(fv, pos, 0, rowIndex);
            row.append(view);
        } else if (spanRemainingForViewInsertion < 0) {
            // On overflow, adjustRow shortens the row. Deferred floats past the new end are
            // dropped, since the next row starts at that end and will meet them again.
            strategy.adjustRow(fv, rowIndex, initialSpanAllocatedForThisRow, preX);

            int adjustedEndOffset = row.getEndOffset();
            adjustFloatingViews(adjustedEndOffset);
        }

        if (fv instanceof EParagraphView) {
            if ((row.getViewCount() == 0 && viewsAtEnd.size() > 0) || (row.onlyContainsImageViews() && rowIndex != 0)) {
                // that must mean we couldn't place a graphic into an empty line cause of floating stuff on the left
                // let chuck a one pixel char in
                View v = strategy.createView(fv, pos, 1, rowIndex);
                if (v != null) {
                    row.append(v);
                    pos = v.getEndOffset();
                }
            }
            // Right floats are appended last, in reverse of the order they were collected, and
            // each is registered with its float manager.
            for (int i = viewsAtEnd.size() - 1; i >= 0; i--) {
                View v = (View) viewsAtEnd.get(i);

                row.append(v);
                _viewUtils.getFloatManagerForContext(v).addView(v);
            }
        }
    }

    private boolean roomForMoreViews(int spanRemainingForViewInsertion, int pos, int end) {
        // Example: remaining 0 with pos 9 and end 10 is true; with end 11 it is false.
        return spanRemainingForViewInsertion > 0 || (spanRemainingForViewInsertion == 0 && (end - pos) == 1);
    }

    private void adjustFloatingViews(int adjustedEndOffset) {
        adjustFloatingList(adjustedEndOffset, _leftAlignedViews);
        adjustFloatingList(adjustedEndOffset, _rightAlignedViews);
    }

    private void adjustFloatingList(int adjustedEndOffset, List alignViewsList) {
        // Walks backwards so removals do not shift entries still to be visited.
        for (int i = alignViewsList.size() - 1; i >= 0; i--) {
            View floatingView = (View) alignViewsList.get(i);
            if (floatingView.getEndOffset() > adjustedEndOffset) {
                alignViewsList.remove(i);
            }
        }
    }

    /**
     * Also true for an empty row.
     */
    private boolean isEmptyOrHasOnlyImages(EParagraphRow row) {
        for (int i = 0; i < row.getViewCount(); i++) {
            if (!(row.getView(i) instanceof FloatableView)) {
                return false;
            }
        }
        return true;
    }

    private void unregisterRightAlignedViewsToBeInserted() {
        for (Iterator iterator = _rightAlignedViews.iterator(); iterator.hasNext();) {
            View view = (View) iterator.next();
            _viewUtils.getFloatManagerForContext(view).removeView(view);
        }
    }

    private int insertRightAlignedViewsFromPreviousRow(List viewsAtEnd, int flowAxis) {
        int chunkSpan = 0;
        for (int i = 0; i < _rightAlignedViews.size(); i++) {
            View view = (View) _rightAlignedViews.get(i);
            viewsAtEnd.add(view);
            chunkSpan += (int) view.getPreferredSpan(flowAxis);
        }
        _rightAlignedViews.clear();
        return chunkSpan;
    }

    private int insertLeftAlignedViewsFromPreviousRow(View row, int flowAxis) {
        int chunkSpan = 0;
        for (int i = 0; i < _leftAlignedViews.size(); i++) {
            View view = (View) _leftAlignedViews.get(i);
            insertLeftAlignedView(row, i, view);
            chunkSpan += (int) view.getPreferredSpan(flowAxis);
        }
        _leftAlignedViews.clear();
        return chunkSpan;
    }

    private void insertLeftAlignedView(View row, int i, View view) {
        row.insert(i, view);
        _viewUtils.getFloatManagerForContext(view).addView(view);
    }

    private int getLeftInsetForRow(View row) {
        if (row.getParent() instanceof EParagraphView) {
            EParagraphView eParagraphView = (EParagraphView) row.getParent();
            return eParagraphView.getLeftIndentForView(row);
        }
        return 0;
    }

    /**
     * A parent other than EParagraphView yields 0, which makes the whole flow span a right inset.
     */
    private int getAvailableSpanForRowConsideringFloats(View row) {
        View parent = row.getParent();
        if (parent instanceof EParagraphView) {
            EParagraphView eParagraphView = (EParagraphView) parent;
            return eParagraphView.getAvailableSpanForView(row);
        } else {
            return 0;
        }
    }

    public void layout(EFlowStrategy strategy, FlowView fv) {
        // All rows are removed before the superclass layout rebuilds them through layoutRow.
        fv.removeAll();
        strategy.superClassLayout(fv);
    }
}

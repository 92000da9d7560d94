/*
 * Walks the table's row views by the current index, storing each row's layout offset and span in
 * arrays handed in through setLayoutArrays and reporting the row's size along the table's axis.
 * When cells may cover several rows, updateAdjustments first works out extra height per row so
 * each tall cell fits across its rows, and getPreferredSpan adds that extra to the row's own span.
 * setLayoutArrays must be called before the offset and span accessors.
 */
package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.util.core.Ferret;

import javax.swing.text.View;

class RowIterator extends AbstractLayoutIterator implements Ferret
{

    /**
     * Extra Y-axis space per row, indexed by row number; null when the table has no multi-row
     * cells.
     */
    private int[] adjustments;
    private int[] offsets;
    private int[] spans;

    RowIterator(ETableView tableView) {
        super(tableView);
    }


    void updateAdjustments() {
        if (tableView.multiRowCells) {
            int rowCount = tableView.getRowViews().size();
            // A new zeroed array each pass, since adjustMultiRowSpan only ever raises entries and
            // old values would otherwise persist.
            adjustments = new int[rowCount];

            int axis = View.Y_AXIS;
            for (int i = 0; i < rowCount; i++) {
                ERowView row = tableView.getRow(i);
                if (row != null) {
                    int cellCount = row.getViewCount();
                    for (int j = 0; j < cellCount; j++) {
                        View cell = row.getView(j);
                        int rowsOccupied = ETableView.getRowsOccupied(cell);
                        if (rowsOccupied > 1) {
                            // Perform adjustments
                            int spanNeeded = (int) cell.getPreferredSpan(axis);
                            adjustMultiRowSpan(spanNeeded, rowsOccupied, i);
                        }
                    }
                }
            }
        } else {
            adjustments = null;
        }
    }

    void adjustMultiRowSpan(
            int spanNeeded, int nrows, int rowIndex) {

        // Clips the cell to the rows that exist, e.g. 5 rows, rowIndex 3 and nrows 4 give nrows 2.
        if (rowIndex + nrows > getCount()) {
            // we've extended past end, clip
            // it's just one heuristic to try and make
            // the most of the html.
            nrows = (getCount() - rowIndex);
            // A start row at or past the end leaves nothing to adjust.
            if (nrows < 1) {
                return;
            }
        }

        // Find existing span for rows.
        int span = 0;
        int i;
        for (i = 0; i < nrows; i++) {
            View rowView = (View) tableView.getRowViews().get(rowIndex + i);
            span += rowView.getPreferredSpan(View.Y_AXIS);
        }

        // If the span needed is greater than the existing span
        // then increase rows to try and accomodate.
        // It's necessary to do each row in turn in case
        // other cells have set the adjustment larger.
        if (spanNeeded > span) {
            int adjust = spanNeeded - span;
            // The shortfall is split evenly and the remainder goes to the first row, e.g. adjust
            // 10 over 3 rows gives 4, 3 and 3, summing to 10.
            int rowAdjust = adjust / nrows;
            int firstAdjust = adjust - (nrows - 1) * rowAdjust;
            // Math.max keeps the largest demand any cell puts on a row instead of adding demands
            // from different cells.
            adjustments[rowIndex] = Math.max(adjustments[rowIndex],
                    firstAdjust);
            for (i = 1; i < nrows; i++) {
                adjustments[rowIndex + i] =
                        Math.max(adjustments[rowIndex + i], rowAdjust);
            }
        }
    }

    void setLayoutArrays(int[] offsets, int[] spans) {
        this.offsets = offsets;
        this.spans = spans;
    }


    public void setOffset(int offs) {
        ERowView row = tableView.getRow(index);
        if (row == null) {
            // When getRow yields null, the slot is found by searching the row view list; an index
            // past the list is ignored.
            if (tableView.getRowViews().size() > index) {
                View rowView = (View) tableView.getRowViews().get(index);
                int count = findViewIndex(rowView);
                offsets[count] = offs;
            }
        } else {
            offsets[row.getViewIndex()] = offs;
        }
    }

    public int getOffset() {
        ERowView row = tableView.getRow(index);
        if (row == null) {
            if (tableView.getRowViews().size() > index) {
                View rowView = (View) tableView.getRowViews().get(index);
                int count = findViewIndex(rowView);
                return offsets[count];
            } else {
                // An index past the row list reads as offset 0.
                return 0;
            }
        } else {
            return offsets[row.getViewIndex()];
        }
    }

    public void setSpan(int span) {
        ERowView row = tableView.getRow(index);
        if (row == null) {
            if (tableView.getRowViews().size() > index) {
                View rowView = (View) tableView.getRowViews().get(index);
                int count = findViewIndex(rowView);
                spans[count] = span;
            }
        } else {
            spans[row.getViewIndex()] = span;
        }
    }

    public int getSpan() {
        if (index > -1) {
            ERowView row = tableView.getRow(index);
            if (row == null) {
                if (tableView.getRowViews().size() > index) {
                    View rowView = (View) tableView.getRowViews().get(index);
                    int count = findViewIndex(rowView);
                    return spans[count];
                }
            } else {
                return spans[row.getViewIndex()];
            }
        }
        // A negative index or one past the list reads as span 0.
        return 0;
    }

    public int getCount() {
        return tableView.getRowViews().size();
    }

    /**
     * Minimum and maximum both equal the preferred span, so rows are laid out at exactly their
     * preferred size plus any adjustment.
     */
    public float getMinimumSpan(float parentSpan) {
        return getPreferredSpan(parentSpan);
    }

    public float getPreferredSpan(float parentSpan) {
        View rowView = (View) tableView.getRowViews().get(index);
        if (rowView != null) {
            // Adjustments come from Y-axis spans, while the base span here uses the table's own
            // axis.
            int adjust = (adjustments == null) ? 0 : adjustments[index];
            return rowView.getPreferredSpan(tableView.getAxis()) + adjust;
        }
        return 0.0f;
    }

    public float getMaximumSpan(float parentSpan) {
        return getPreferredSpan(parentSpan);
    }

    
    /**
     * Matches by identity and returns the list size when v is not in the list.
     */
    private int findViewIndex(View v) {
        int count = 0;
        for (; count < tableView.getRowViews().size(); count++) {
            if (tableView.getRowViews().get(count) == v) {
                break;
            }
        }
        return count;
    }

}

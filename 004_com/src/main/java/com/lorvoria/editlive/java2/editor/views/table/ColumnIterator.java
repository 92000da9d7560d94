/*
 * Walks the table's columns for layout, reading and writing the offset and span arrays given to
 * setLayoutArrays, which must run before reset(), next() or any getter or setter. That call also
 * turns percentage CSS widths on single-column cells into pixel widths per column.
 * getPreferredSpan and getMaximumSpan return such a width, never below the column minimum, in
 * place of the table's column requirements. In right-to-left tables the cursor runs from the last
 * array slot down to 0.
 */
package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.java2.editor.css.ELengthValue;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

class ColumnIterator extends AbstractLayoutIterator {
    private int[] percentages;
    private int[] offsets;
    private int[] spans;

    /**
     * Read once from the table at construction; reset() and next() use it to choose the direction
     * of travel.
     */
    private final boolean _rtl;

    ColumnIterator(ETableView tableView) {
        super(tableView);
        _rtl = isRTL();
    }

    private boolean isRTL() {
        return tableView.isRTL();
    }

    /**
     * Rebuilds percentages with one entry per column from each cell's CSS width when it is a
     * percentage; a column with no such single-column cell keeps 0, and the span getters then fall
     * back to the column requirements.
     */
    private void updatePercentages(int span) {
        percentages = new int[tableView.columnRequirements.length];
        int nrows = tableView.getRowViews().size();
        boolean noPercentages = true;
        for (int rowIndex = 0; rowIndex < nrows; rowIndex++) {
            ERowView row = tableView.getRow(rowIndex);
            if (row != null) {
                int ncells = row.getViewCount();
                for (int cell = 0; cell < ncells; cell++) {
                    View cv = row.getView(cell);
                    if (cv instanceof ECellView) {
                        int col = ((ECellView) cv).getColIndex();
                        int colSpan = ETableView.getColumnsOccupied(cv);
                        AttributeSet a = cv.getAttributes();
                        Object o = a.getAttribute(CSS.Attribute.WIDTH);
                        ELengthValue lv = ELengthValue.parseCSSValue(o);
                        if (lv != null && lv.isPercentage()) {
                            noPercentages = false;
                            // scale down when the percentages of the table add up to more than 100
                            float val = lv.getValue(span);
                            // When the table's percentages add up to more than 100, each value is
                            // scaled in proportion: with a total of 120, a cell at 60% of a 600
                            // span gets (60 / 120) * 600 = 300 instead of 360.
                            if(tableView.totalPercent > 100f){
                                val = (lv.getValue(100f)/tableView.totalPercent) * span;
                            }
                            // Cells spanning several columns record nothing; a later row's cell in
                            // the same column overwrites an earlier row's value.
                            if (colSpan == 1) {
                                percentages[col] = (int) val;
                            }
                        }
                    }
                }
                // Because noPercentages is never reset, every row after the first percentage found
                // is also passed to ensureCorrectWidth.
                if (!noPercentages) {
                    ensureCorrectWidth(row, span);
                }
            }
        }
    }

    /**
     * Arrange the percentages so as to conform with the table width.
     */
    private void ensureCorrectWidth(ERowView row, int span) {
        // Sums every column's stored width, not only the widths of this row's cells.
        int totalRowWidth = 0;
        for (int percentage : percentages) {
            totalRowWidth += percentage;
        }

        // Walks the cells right to left, indexing percentages by the cell's position in the row
        // rather than its column index, and returns as soon as the total equals span.
        if (totalRowWidth != span) {
            // Adjust from the end of the row.
            for (int cell = row.getViewCount() - 1; cell >= 0; cell--) {
                View cv = row.getView(cell);
                if (cv instanceof ECellView) {
                    // numbers too big?
                    if (totalRowWidth > span && percentages[cell] > cv.getMinimumSpan(View.X_AXIS)) {
                        int change = totalRowWidth - span; //amount we need to dec by
                        //can't dec by more than the current percentage - preferred
                        change = Math.min(change, percentages[cell] - (int)cv.getPreferredSpan(View.X_AXIS));
                        percentages[cell] -= change;
                        totalRowWidth -= change;
                    //numbers too small?
                    } else if (cell < percentages.length && cell >= 0 && (int) cv.getMaximumSpan(View.X_AXIS) > percentages[cell]) {
                        int change = span - totalRowWidth; //amount we need to inc by
                        //can't inc by more than the current percentage max - percentage
                        change = Math.min(change, (int) cv.getMaximumSpan(View.X_AXIS) - percentages[cell]);
                        percentages[cell] += change;
                        totalRowWidth += change;
                    }
                }
                if (totalRowWidth == span) return;
            }
        }
    }

    /**
     * Stores the arrays that setOffset and setSpan write into, then recomputes percentages against
     * targetSpan.
     */
    public void setLayoutArrays(int[] offsets, int[] spans, int targetSpan) {
        this.offsets = offsets;
        this.spans = spans;
        updatePercentages(targetSpan);
    }

    public int getCount() {
        return tableView.columnRequirements.length;
    }

    /**
     * In right-to-left order the index starts one past the last offset, so the first next() lands
     * on the last slot.
     */
    public void reset() {
        if (_rtl) {
            index = offsets.length;
        } else super.reset();
    }

    public boolean next() {
        if (_rtl) {
            // Index 0 is the final column visited in right-to-left order.
            if (index == 0) return false;
            index--;
            return true;
        } else return super.next();
    }

    public void setOffset(int offs) {
        offsets[index] = offs;
    }

    public int getOffset() {
        return offsets[index];
    }

    public void setSpan(int span) {
        spans[index] = span;
    }

    public int getSpan() {
        return spans[index];
    }

    public float getMinimumSpan(float parentSpan) {
        return tableView.columnRequirements[index].minimum;
    }

    public float getPreferredSpan(float parentSpan) {
        // A recorded percentage width replaces the preferred span but never falls below the column
        // minimum; for example, 80 with a minimum of 120 returns 120.
        if (percentages != null && percentages[index] != 0) {
            return Math.max(percentages[index], tableView.columnRequirements[index].minimum);
        }
        return tableView.columnRequirements[index].preferred;
    }

    public float getMaximumSpan(float parentSpan) {
        // Returns the same value as getPreferredSpan when a percentage is recorded, and otherwise
        // the column's maximum requirement.
        if (percentages != null && percentages[index] != 0) {
            return Math.max(percentages[index], tableView.columnRequirements[index].minimum);
        }
        return tableView.columnRequirements[index].maximum;
    }
}

/*
 * Orders check results by the text of one table column and breaks ties by document offset. It is
 * used as one pass of the table's multi-column sort.
 */
package com.lorvoria.editlive.plugins.accessibility.ui;

import com.lorvoria.editlive.plugins.accessibility.rules.CheckResult;

import java.util.Comparator;

final class ColumnValueComparator implements Comparator {
    /**
     * Signed one-based selector: the magnitude picks the cell column after subtracting one, and a
     * negative sign reverses the order.
     */
    private int col;

    ColumnValueComparator(int col) {
        this.col = col;
    }

    public final int compare(Object o1, Object o2) {
        CheckResult i1 = (CheckResult) o1;
        CheckResult i2 = (CheckResult) o2;
        // Compare column value.
        int res = ((String)IssueTableModel.getCellValue(i1, Math.abs(col) - 1)).compareTo((String)IssueTableModel.getCellValue(i2, Math.abs(col) - 1));
        if (res == 0) {
            if (i1.getPosition() != null && i2.getPosition() != null) {
                // Compare position.
                res = i1.getPosition().getOffset() - i2.getPosition().getOffset();
            }
        }
        // Negation happens after the tie-break, so col -3 compares cell column 2 in descending
        // order and also reverses the offset order.
        if (col < 0) {
            res = -res;
        }
        return res;
    }
}

/*
 * Collects the distinct table cell views along one row or one column of a ViewGrid by probing
 * every display position with ViewUtils.getCellAt. A cell spanning several positions is kept once,
 * in first-seen order, and positions with no cell are skipped.
 */
package com.lorvoria.editlive.java2.editor.grid;

import com.lorvoria.editlive.java2.editor.al.table.ViewGrid;
import com.lorvoria.editlive.util.view.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class GridCells {

    // Distinct cells found across all display columns of the given row.
    static Collection<TableCellView> getColumnCells(ViewGrid grid, int row) {
        ArrayList<TableCellView> cells = new ArrayList();
        for (int column = 0; column < grid.getDisplayColumns(); column++) {
            TableCellView cell = ViewUtils.getCellAt(grid, row, column);
            if (isNewCell(cells, cell)) {
                cells.add(cell);
            }
        }
        return cells;
    }

    // Distinct cells found across all display rows of the given column.
    static Collection<TableCellView> getRowCells(ViewGrid grid, int column) {
        ArrayList<TableCellView> cells = new ArrayList();
        for (int row = 0; row < grid.getDisplayRows(); row++) {
            TableCellView cell = ViewUtils.getCellAt(grid, row, column);
            if (isNewCell(cells, cell)) {
                cells.add(cell);
            }
        }
        return cells;
    }

    private static boolean isNewCell(List<TableCellView> cells, TableCellView cell) {
        // A null cell or one already collected is rejected. The contains check is a linear equals
        // search, so each call scans the whole list so far.
        return (cell == null || cells.contains(cell)) ? false : true;
    }
}

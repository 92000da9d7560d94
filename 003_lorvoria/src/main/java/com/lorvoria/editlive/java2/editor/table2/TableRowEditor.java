/*
 * Deletes and inserts rows of HTML tables in the editor's Swing document. deleteRows hands its
 * work to OperationUtils.confirmTrackChanges as an action. For each target row, deleteRow maps the
 * table onto a TableGrid, lowers the rowspan of the cells at that grid row and then removes the
 * row. insertRows adds rows to a TableGrid built from the caret's table, replaces the whole table
 * with the grid's regenerated HTML, finds the row again by its saved start offset and reports the
 * new range to the operation tracker. isWholeRowSelection tells whether a set of cells covers
 * complete rows.
 */
package com.lorvoria.editlive.java2.editor.table2;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.core.context.EditorContext;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.OperationTracker;
import com.lorvoria.editlive.java2.editor.tables.TableSupport;
import com.lorvoria.editlive.java2.editor.al.table.TableGrid;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.OperationUtils;
import com.lorvoria.functional.function.Action2;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

final class TableRowEditor {
    private static final Log LOG = LogFactory.getLog(TableRowEditor.class);

    private TableRowEditor() {
        // does nothing
    }

    public static void deleteRows(final DocumentModifier modifier, final Collection<Element> cells, EditorContext context) {
        final Action2 action = new Action2() {
            @Override
            public final void perform() {
                final Element[] rows;

                // When every element is a cell, each distinct row is deleted once, and its first
                // child is used to locate the row in the grid.
                if (TableOperations.allAreCells(cells)) {
                    rows = getRowsOf(cells);
                    for (Element row: rows)
                        deleteRow(modifier, row, row.getElement(0));
                } else {
                    // Otherwise only the first element's enclosing cell and row are used; an empty
                    // collection makes next() throw NoSuchElementException.
                    final Element cell = cells.iterator().next();
                    final Element cellAncestor = ElementUtils.getTableCellAncestor(cell);
                    deleteRow(modifier, ElementUtils.getAncestorWithTag(HTML.Tag.TR, cellAncestor), cellAncestor);
                }
            }
        };
        OperationUtils.confirmTrackChanges(context, modifier.getOperationManager(), modifier, action);
    }

    /**
     * Inserts rows above or below the row containing the caret.
     *
     * @param opManager an operation manager
     * @param htmlPane the editorPane we are inserting rows on
     * @param htmlDoc the document of the editorPane
     * @param vPos whether the rows are inserted above or below the current row
     * @param numRows the number of rows to insert
     */
    public static void insertRows(final OperationManager opManager,
            final EditorPane htmlPane,
            final EditorDocument htmlDoc,
            final TableSupport.VerticalSide vPos,
            int numRows) {

        LOG.trace("enter insertRow(JTextPane htmlPane, HTMLDocument htmlDoc, int vPos, int numRows)");
        // The caret offset is kept so the caret can be put back after the table is rewritten.
        final Element clickedSection = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
        final int offset = htmlPane.getCaretPosition();

        final Element clickedCell  = ElementUtils.getTableCellAncestor(clickedSection);
        final Element clickedRow = ElementUtils.getAncestorWithTag(HTML.Tag.TR, clickedCell);
        // The start offset, unlike the Element references, survives setOuterHTML, so it is used to
        // find the row again afterwards.
        final int clickedRowStart = clickedRow.getStartOffset();

        Element curr = clickedSection;
        // Climbs until the parent is a TABLE; with no table ancestor the walk stops at the root,
        // whose parent is null, and the check below skips all insertion.
        while ((curr.getParentElement() != null) && (ElementUtils.getTag(curr.getParentElement()) != HTML.Tag.TABLE))
            curr = curr.getParentElement();

        final Element clickedSectionChild = curr;                // the section that should be a direct child of <table>

        if ((clickedSectionChild.getParentElement() != null) && (clickedCell.getParentElement() != null)) {    // inside a table and the cell has a parent?
            final Element table = clickedSectionChild.getParentElement();
            final TableGrid tableGrid = new TableGrid(table);
            // The row index is a grid row, so cells spanning from earlier rows do not shift it.
            int row = getRowIndex(tableGrid, clickedCell);

            if (vPos == TableSupport.VerticalSide.BELOW) {
                // insert after currRow
                for (int j = 0; j < numRows; j++)
                    tableGrid.insertRow(row);
            }
            else { // insert above currRow
                for (int j = 0; j < numRows; j++)
                    tableGrid.insertRowAbove(row);
            }

            try {
                // The entire table element is replaced, so every old Element reference into it may
                // be stale after this call.
                htmlDoc.setOuterHTML(table, tableGrid.toHtml());

                /*
                 * Don't use the old values, they might have been obliterated by the setOuterHTML call.
                 * Look up the current rows from the new values.
                 */

                final Element p2 = htmlDoc.getParagraphElement(clickedRowStart);
                final Element clickedRow2 = ElementUtils.getAncestorWithTag(HTML.Tag.TR, p2);
                final Element table2 = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, clickedRow2);
                // Takes the sibling numRows places after the row now found at the old offset.
                // Below, with that row at index 2 and numRows 3, the range runs from the end of
                // row 2 to the end of row 5 and covers the three new rows. Above, the first new
                // row sits at the old offset, so start-to-start covers the new rows.
                final Element newRow = table2.getElement(ElementUtils.getIndexInParent(clickedRow2) + numRows);

                int startOp, endOp;
                if (vPos == TableSupport.VerticalSide.BELOW) {
                    startOp = clickedRow2.getEndOffset();
                    endOp = newRow.getEndOffset();
                } else {
                    startOp = clickedRow2.getStartOffset();
                    endOp = newRow.getStartOffset();
                }
                ((OperationTracker) opManager).applyRangeOperation(htmlDoc, startOp, endOp);
            } catch (Exception e) {
                LOG.error("Unable to insert row", e);
            }
        }
        // The caret is restored even when no table was found or the insert failed.
        htmlPane.setCaretPosition(offset);
    }

    public static boolean isWholeRowSelection(final Collection<Element> cellsUnderTheSelection) {
        if (cellsUnderTheSelection.isEmpty()) {
            return false;
        }

        // Collects the distinct rows touched by the selection.
        final Element[] rows = getRowsOf(cellsUnderTheSelection);

        int countRowCells = 0;
        for (Element row: rows)
            countRowCells += row.getElementCount();

        // True only when the selection size equals the total child count of those rows. For
        // example, rows with 3 and 2 children give true for 5 cells and false for 4.
        if ((rows.length == 0) || (cellsUnderTheSelection.size() != countRowCells)) {
            return false;
        }
        return true;
    }

    private static Element[] getRowsOf(final Collection<Element> cells) {
        // The set removes duplicate rows, and elements with no TR ancestor are skipped.
        final Set<Element> rows = new HashSet<Element>();
        for (Element elem: cells) {
            final Element row = ElementUtils.getAncestorWithTag(HTML.Tag.TR, elem);
            if (row != null)
                rows.add(row);
        }
        return rows.toArray(new Element[rows.size()]);
    }

    private static int getRowIndex(final LorvoriaTableModel<Element> tableModel, final Element cell) {
        // The y coordinate of the cell's grid position is its row.
        return tableModel.find(cell).y;
    }

    private static void deleteRow(final DocumentModifier modifier, final Element clickedRow, final Element clickedCell) {
        if (clickedRow != null) {
            final Element cell = clickedCell;
            final Element row = clickedRow;
            final DocumentModifier documentModifier = modifier;

            final Element table = row.getParentElement();
            final TableGrid tableGrid = new TableGrid(table);
            final int rowIndex = getRowIndex(tableGrid, cell);

            // The grid row can include cells that start in earlier rows and span into this one.
            final List<Element> cells = TableCellUtils.getRowCells(tableGrid, rowIndex);

            for (Element candidate : cells) {
                final Element rowCell = candidate;
                if (rowCell != null && rowCell.getAttributes().isDefined(HTML.Attribute.ROWSPAN)) {
                    try {
                        // Each rowspan is reduced by one, so 3 becomes 2. setIntAttribute drops
                        // the attribute once the value is 1 or less, so 2 removes it.
                        final int spanCount = TableSpanUtils.getIntAttribute(rowCell, HTML.Attribute.ROWSPAN) - 1;
                        TableSpanUtils.setIntAttribute(documentModifier, rowCell, HTML.Attribute.ROWSPAN, spanCount);
                    } catch (NumberFormatException e) {
                        LOG.error("Unable to parse rowspan value while deleting a row", e);
                    }
                }
            }
            try {
                // Removal comes after the span updates, which were made while the row was still in
                // the document. A BadLocationException is only logged.
                modifier.remove(row);
            } catch (BadLocationException e) {
                LOG.error("Could not remove table row.", e);
            }
        }
    }
}

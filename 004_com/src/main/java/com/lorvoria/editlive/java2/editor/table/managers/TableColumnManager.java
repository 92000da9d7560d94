/*
 * Inserts, deletes and collects table columns in a Swing HTML element tree, handing colspan
 * arithmetic to the span manager and cell removal and range collection to the cell manager. Column
 * insertion and deletion first ask TableAction.canProceedOperation, then pause the modifier's
 * tracking and resume it in a finally block while the table is briefly inconsistent. Insertion
 * finds the caret's cell and its colspan-aware column number, then walks every visible row, either
 * adding empty cells beside the cell starting at that column or widening the cell that spans
 * across it. The column selection check builds an ElementTableModel and compares the cells of the
 * touched columns with the selection size.
 */
package com.lorvoria.editlive.java2.editor.table.managers;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Class TableColumnManager manages the treatment of columns for table
 * operations.
 *
 */
final class TableColumnManager {

    /**
     * The logger.
     */
    private static final Log log = LogFactory.getLog(TableColumnManager.class);

    /**
     * Shared with the other managers built by the factory; used here to delete cells and to gather
     * the cells between the top and bottom of a column.
     */
    public final TableCellManager cellManager;

    /**
     * Supplies column numbers that count colspans, increments colspans, and recalculates cell
     * widths after an insertion.
     */
    private final TableSpanManager spanManager;

    public TableColumnManager(
        final TableCellManager cellManager,
        final TableSpanManager spanManager
    ) {
        this.cellManager = cellManager;
        this.spanManager = spanManager;
    }

    /** This is an operation which makes the table invalid for some period of
     * time and therefore the tracking must be disabled.
     <div>
     Inserts columns
     <blockquote><pre>
     Before                             After
     +----+----+----+                   +----+----+----+----+
     |    |    |    |                   |    |    |    |    |
     |    |    |    | Now insert 1 col  |    |    |    |    |
     +----+----+----+                   +----+----+----+----+
     |    |    |    |                   |    |    |    |    |
     |    |    |    |                   |    |    |    |    |
     +----+----+----+                   +----+----+----+----+
     </pre></blockquote>
     *
     * @param hPos an int representing position either left (0) or right of current column.
     * @param numCols an int representing number of columns to insert.
     */
    public void insertColumn(
        final DocumentModifier modifier,
        final HTMLPane htmlPane,
        final int hPos,
        final int numCols
    ) {
        // Returns before tracking is paused, so no matching resume is needed on this path.
        if (!TableAction.canProceedOperation(modifier, htmlPane)) {
            return;
        }
        // Tracking stays paused across all row edits, and the finally block resumes it even if an
        // insert or the width adjustment throws.
        modifier.pauseTracking();
        try {
            final LorvoriaHTMLDocument htmlDoc = htmlPane.getLorvoriaDocument();
            final Element element = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
            Element td = ElementUtils.getTableCellAncestor(element);
            Element eRow
                    = ElementUtils.getAncestorWithTag(HTML.Tag.TR, td);
            // The edit runs only when the caret's character element has a parent; otherwise
            // nothing changes but tracking is still resumed.
            if (element.getParentElement() != null) {
                // The column is a logical position that counts colspans, so rows with different
                // cell counts are matched by where their cells start rather than by child index.
                final int iColIndex
                        = spanManager.getCurrColNumber(eRow, td);
                final Element eTable =
                        ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, eRow);
                // Each child of the table element is treated as a row, and rows that
                // ElementTableModel reports as not visible are skipped.
                for (int iRowIndex = 0;
                     iRowIndex < eTable.getElementCount();
                     iRowIndex++
                        ) {
                    eRow = eTable.getElement(iRowIndex);
                    if (ElementTableModel.isVisibleElement(eRow)) {
                        Element eCol = null;
                        for (int i = 0; i < eRow.getElementCount(); i++) {
                            if (ElementTableModel.isVisibleElement(eRow.getElement(i))) {
                                final int currColNo
                                        = spanManager.getCurrColNumber(eRow, eRow.getElement(i));
                                if (currColNo == iColIndex) {
                                    // For example, with the caret cell in column 2 and a row whose
                                    // cells start at columns 0, 1 and 2, the third child is chosen
                                    // and the new cells go beside it.
                                    eCol = eRow.getElement(i);
                                    break;
                                } else {
                                    // The row has no cell starting at the target column: either a
                                    // cell was passed that starts after it, so the previous cell
                                    // spans across it, or the last cell was reached. That cell is
                                    // widened by numCols columns instead of receiving new cells.
                                    if (currColNo > iColIndex
                                            || (i == (eRow.getElementCount() - 1))
                                            ) {
                                        // Need to insert col in the middle
                                        // we need to increment all the
                                        // colspans also when at the end.
                                        eCol = currColNo > iColIndex
                                                ? eRow.getElement(i - 1)
                                                : eRow.getElement(i);
                                        // For example, a row whose cells start at columns 0 and 3
                                        // with a target of column 2 reaches this branch at the
                                        // cell starting at 3, so the cell starting at 0 gets
                                        // numCols added to its colspan.
                                        spanManager.incrementSpan(modifier, eCol, HTML.Attribute.COLSPAN, numCols);
                                        // Clearing eCol makes the insertion step below skip this
                                        // row, because the row has already grown by numCols
                                        // columns.
                                        eCol = null;
                                        break;
                                    }
                                }
                            }
                        }

                        if (eCol != null) {
                            // Builds numCols empty cells, e.g. numCols 2 gives two consecutive
                            // "<td></td>" tags.
                            final StringBuffer sInsert = new StringBuffer();
                            for (int colCounter = 0;
                                 colCounter < numCols;
                                 colCounter++) {
                                sInsert.append("<td></td>");
                            }
                            try {
                                // create empty column
                                final int docLengthBefore = htmlDoc.getLength();
                                final int startOffset;
                                // An hPos of 0 inserts before the matched cell at its start
                                // offset; any other value inserts after it at its end offset.
                                if (hPos == 0) {
                                    startOffset = eCol.getStartOffset();
                                    htmlDoc.insertBeforeStart(eCol, sInsert.toString());
                                } else {
                                    startOffset = eCol.getEndOffset();
                                    htmlDoc.insertAfterEnd(eCol, sInsert.toString());
                                }
                                TableAction.addInsertWithoutTracking(modifier.getOperationManager(), htmlDoc, startOffset, docLengthBefore);
                            } catch (Exception e) {
                                // A failed insert in one row is logged and the loop continues with
                                // the remaining rows.
                                log.error("Exception while inserting a new col.", e);
                            }
                        }
                    }
                }

                // adjust cell widths
                spanManager.adjustCellWidths(modifier, htmlPane);
            }
        } finally {
            modifier.resumeTracking();
        }
    }

    /**
     * Deletes the columns of the selected cells. When every selected element is a table cell, one
     * cell list is gathered per distinct child index and the lists are deleted in reverse order;
     * otherwise the whole selection goes to deleteIndividualColumn, which uses only its first
     * element.
     */
    public void delCol(final JTextPane htmlPane, final DocumentModifier modifier, final Collection selection) {
        if (!TableAction.canProceedOperation(modifier, htmlPane)) {
            return;
        }
        modifier.pauseTracking();
        try {
            if (TableAction.isATableSelection(selection)) {
                // The set of indexes removes duplicates, so two selected cells in the same column
                // cause that column to be gathered and deleted once.
                final List columnSelections = new LinkedList();
                final HashSet columnIndexes = new HashSet();
                final Iterator iterator = selection.iterator();
                Element table = null;
                while (iterator.hasNext()) {
                    final Element cell = (Element) iterator.next();
                    if (table == null) {
                        // The table is taken from the first cell, and every column list is read
                        // from that table.
                        table = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, cell);
                    }
                    // This is the child position within the row, not a colspan-aware column
                    // number.
                    final int columnIndex = getColumnIndex(cell);
                    if (columnIndexes.add(Integer.valueOf(columnIndex))) {
                        final List columnSelection = new ArrayList();
                        getSelectedColumn(table, columnSelection, columnIndex);
                        columnSelections.add(columnSelection);
                    }
                }

                // The column of the last newly seen index is deleted first; e.g. selecting cells
                // in columns 1 then 3 removes column 3 before column 1.
                Collections.reverse(columnSelections);
                for (final Iterator iterator1 = columnSelections.iterator(); iterator1.hasNext();) {
                    final List deleteSelection = (List) iterator1.next();
                    // Only the first element of each list decides which child position is removed
                    // from every row.
                    deleteIndividualColumn(modifier, deleteSelection);
                }
            } else {
                deleteIndividualColumn(modifier, selection);
            }
        } finally {
            modifier.resumeTracking();
        }
    }

    /**
     * Scans the row's children linearly; if cell is not found the result equals the row's child
     * count.
     */
    private int getColumnIndex(final Element cell) {
        final Element parentOfCell = cell.getParentElement();
        int index = 0;
        for (; index < parentOfCell.getElementCount() && cell != parentOfCell.getElement(index); index++) ;
        return index;
    }

    /**
     * Appends the element at child position columnIndex from each table child; rows that yield
     * null at that position are skipped.
     */
    void getSelectedColumn(final Element table, final List selection, final int columnIndex) {
        for (int row = 0; row < table.getElementCount(); row++) {
            final Element tableRow = table.getElement(row);
            final Element element = tableRow.getElement(columnIndex);
            if (element != null) {
                selection.add(element);
            }
        }
    }

    /**
     * Uses only the first selected element: finds its cell and that cell's child position in its
     * row, then deletes the cell at the same position from every table child that has enough
     * children.
     */
    private void deleteIndividualColumn(final DocumentModifier modifier, final Collection selection) {
        final Iterator iterator = selection.iterator();
        final Element element = (Element) iterator.next();
        final Element cell = ElementUtils.getTableCellAncestor(element);
        final Element table = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, element);
        if (cell != null) {
            final Element parentOfCell = cell.getParentElement();
            int iColCount = 0;
            while (parentOfCell.getElement(iColCount) != cell) {
                iColCount++;
            }
            // Rows are visited from last to first, so deletions run bottom-up; e.g. in a three-row
            // table with index 1, the cells of rows 2, 1 and 0 are deleted in that order.
            int iIndex = table.getElementCount() - 1;
            final Element[] iCaretPositions = new Element[table.getElementCount()];
            int iArrayIndex = 0;
            while (iIndex >= 0) {
                final Element eChild = table.getElement(iIndex);

                // Rows with too few children are skipped, so the array can be partly filled and
                // iArrayIndex counts the filled slots.
                if (eChild.getElementCount() > iColCount) {
                    iCaretPositions[iArrayIndex] = eChild.getElement(iColCount);
                    iArrayIndex++;
                }
                iIndex--;
            }
            // After the decrement iArrayIndex is the last filled slot, so the loop covers exactly
            // the collected cells; with none collected it is -1 and nothing is deleted.
            iArrayIndex--;
            for (iIndex = 0; iIndex <= iArrayIndex; iIndex++) {
                cellManager.delCell(iCaretPositions[iIndex], modifier);
            }
        }
    }

    /**
     * Adds the cells in the column of the given cell to the list.
     *
     * @param list the collection receiving the cells
     * @param td the cell whose column is collected
     */
    public void getCellsInColumn(Collection list, Element td) {
        Element table = td;
        // Walks up from td until an element whose name attribute is the TABLE tag; when there is
        // none the list is left unchanged.
        while (table != null && table.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TABLE) {
            table = table.getParentElement();
        }
        if (table != null) {
            LorvoriaTableModel model = new ElementTableModel(table);
            getCellsInColumn(list, td, model);
        }
    }

    /**
     * Uses the x of td's grid rectangle as the column: the first cell is the model's element at
     * row 0 in that column, the last is the first non-null element found scanning upward from
     * getDisplayRows(), and the cell manager adds the cells between them. If no row yields an
     * element, nothing is added.
     */
    private void getCellsInColumn(Collection list, Element td, LorvoriaTableModel model) {
        Rectangle cellPos = model.find(td);
        Element first = model.getElement(0, cellPos.x);
        Element last;
        for (int curRow = model.getDisplayRows(); curRow >= 0; curRow--) {
            last = model.getElement(curRow, cellPos.x);
            if (last != null) {
                cellManager.getCellsInRange(list, first, last, false);
                return;
            }
        }
    }

    /**
     * True when the selection size equals the total cell count of the distinct columns its
     * elements fall in; e.g. selecting all 3 cells of one column in a three-row table gives 3 ==
     * 3, while selecting 2 of them gives 3 against 2 and returns false. An empty selection returns
     * false.
     */
    public boolean isAtLeastOneColumnSelected(Collection selection) {
        if (selection.isEmpty()) {
            return false;
        }
        LorvoriaTableModel tableModel = null;
        HashSet columns = new HashSet();
        int cellCount = 0;
        for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
            Element element = (Element) iterator.next
                    ();
            // One model is built from the first element that has a table ancestor, and elements
            // seen before then are not counted.
            if (tableModel == null) {
                Element tableElement = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, element);
                if (tableElement != null) tableModel = new ElementTableModel(tableElement);
            }
            if (tableModel != null) {
                Collection column = new ArrayList();
                element = ElementUtils.getTableCellAncestor(element);
                getCellsInColumn(column, element, tableModel);
                // A HashSet of lists compares by list equality, so two selected cells in the same
                // column produce equal lists and that column's cells are counted once.
                if (columns.add(column)) {
                    cellCount += column.size();
                }
            }
        }

        return cellCount == selection.size();
    }

}

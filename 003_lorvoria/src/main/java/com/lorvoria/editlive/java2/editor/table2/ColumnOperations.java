package com.lorvoria.editlive.java2.editor.table2;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import welmefen.app.EditorPanel;
import com.lorvoria.editlive.java2.editor.attributes.AttributeFactory;
import com.lorvoria.editlive.java2.editor.bidi.BidiUtils;
import com.lorvoria.editlive.java2.editor.table.TableUtils;
import com.lorvoria.editlive.java2.editor.al.table.TableGrid;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.awt.Container;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Support methods for doing column operations - inserting and deleting.
 *
 */
final class ColumnOperations {

    private static final Log log = LogFactory.getLog(ColumnOperations.class);

    private ColumnOperations() {}

    /**
     * Insert a number of columns, just to the left or right of the
     * column containing the caret.
     *
     * @param modifier the document modifier
     * @param htmlPane the editor panel
     * @param side the side to insert on
     * @param numOfTimes the number of columns to insert
     */
    public static void insertColumn(DocumentModifier modifier, EditorPanel htmlPane,
                                    final TableUtils.HorizontalSide side, final int numOfTimes) {

        // When pausing tracking is refused for this panel the method returns here, before the
        // modifier is paused, so no resumeTracking runs without a matching pause.
        if (!TableUtils.pauseTrackingFor(modifier, htmlPane)) return;
        EditorPane table = htmlPane.getDesignPane();
        EditorDocument htmlDoc;
        Element cur;
        int caret;
        DocumentModifier guardedModifier = modifier;
        // This is paired with resumeTracking in the finally block, so an exception part way
        // through the row walk still resumes tracking.
        guardedModifier.pauseTracking();
        try {

            /*
             * Progress by looking at rows, finding the cell in the target column,
             * and adding a number of empty cells beside it.
             */
            boolean insertBefore;
            htmlDoc = table.getEditorDocument();
            caret = table.getCaretPosition();
            cur = htmlDoc.getCharacterElement(caret);

            // In a right-to-left cell the sides are mirrored: RIGHT means inserting before the
            // target cell in document order, and LEFT means inserting after it.
            if(BidiUtils.isRtl(cur)) {
                insertBefore = side == TableUtils.HorizontalSide.RIGHT;
            } else {
                insertBefore = side == TableUtils.HorizontalSide.LEFT;
            }
            Element targetCell = ElementUtils.getTableCellAncestor(cur);
            Element tableRow = ElementUtils.getAncestorWithTag(HTML.Tag.TR, targetCell);
            if(cur.getParentElement() == null) {
                return;
            }

            // This is the column index of the caret's cell. Every row is searched for a cell with
            // this same index.
            int targetCtr = TableSpanUtils.getColumnIndex(tableRow, targetCell);
            final Element tabl = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, tableRow);

            for (int i = 0; i < tabl.getElementCount(); i++) {
                Element r = tabl.getElement(i);
                if(!ElementUtils.isATableRow(r)) continue;
                int ctr;
                Element insertionPoint = null;
                for (int j = 0; j < r.getElementCount(); j++) {
                    if(!TableGrid.isDataCell(r.getElement(j))) continue;
                    ctr = TableSpanUtils.getColumnIndex(r, r.getElement(j));
                    // A cell with exactly the target index becomes the insertion point, and the
                    // new cells go beside it.
                    if (ctr == targetCtr) {
                        insertionPoint = r.getElement(j);
                        break;
                    } else if (ctr > targetCtr || j == r.getElementCount() - 1) {
                        Element expand;
                        if (ctr > targetCtr) {
                            // have gotten to a cell beyond the target point,
                            // stick things immediately to its left
                            expand = r.getElement(j - 1);
                        } else {
                            // have not seen the target column, must be end
                            // stick things to last cell
                            expand = r.getElement(j);
                        }
                        TableSpanUtils.setIntAttribute(guardedModifier, expand, HTML.Attribute.COLSPAN, TableSpanUtils.getIntAttribute(expand, HTML.Attribute.COLSPAN) + numOfTimes);
                        break;
                    }
                }
                if (insertionPoint != null) {
                    // This builds numOfTimes empty cells. For example, 3 gives
                    // "<td></td><td></td><td></td>", and 0 gives an empty string.
                    StringBuilder sb = new StringBuilder();
                    for (int k = 0; k < numOfTimes; k++) {
                        sb.append("<td></td>");
                    }
                    try {
                        int offset;
                        int boundsOld = htmlDoc.getLength();
                        if (insertBefore) {
                            // Inserting before uses the cell's start offset and inserting after
                            // uses its end offset, so the offset always marks where the new cells
                            // begin.
                            offset = insertionPoint.getStartOffset();
                            htmlDoc.insertBeforeStart(insertionPoint, sb.toString());
                        } else {
                            offset = insertionPoint.getEndOffset();
                            htmlDoc.insertAfterEnd(insertionPoint, sb.toString());
                        }

                        // hand the insertion offset and the document length before the insert to the operation manager
                        TableUtils.removeRange(guardedModifier.getOperationManager(), htmlDoc, offset, boundsOld);
                    } catch (Exception e) {
                        // A failure in one row is logged and the loop goes on with the next row.
                        log.error("Exception while inserting a new col.", e);
                    }
                }
            }
            // Percentage widths are recomputed once, after every row has changed and while
            // tracking is still paused.
            TableSpanUtils.setColumnPercentWidths(guardedModifier, table);
        } finally {
            guardedModifier.resumeTracking();
        }
    }

    /**
     * Delete the selected columns.
     *
     * @param modifier the modifier to use - the active one, with or without tracking on
     * @param cells the cells in the column
     * @param container any container for the columns
     */
    public static void deleteColumns(DocumentModifier modifier, final Collection<Element> cells, final Container container) {
        // When pausing is refused nothing is changed, and the modifier is neither paused nor
        // resumed.
        if (!TableUtils.pauseTrackingFor(modifier, container)) return;

        DocumentModifier guardedModifier = modifier;
        guardedModifier.pauseTracking();
        try {
            // Columns are derived only when every element is a cell. Otherwise the elements go
            // straight to shrinkColspan.
            if (TableOperations.allAreCells(cells)) {

                // To delete columns, we determine the column for each cell, collect the cells of
                // each column, then shrink the columns from the last collected to the first.

                List<List<Element>> columns = new ArrayList<List<Element>>();
                HashSet<Integer> cols = new HashSet<Integer>();
                Element table = null;
                // The table is taken from the first cell, and every later column is collected from
                // that same table.
                for (Element e : cells) {
                    if (table == null) {
                        table = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, e);
                    }
                    // columnIndex is the child position within the row, not the span-adjusted
                    // column. The set keeps each position once, so two selected cells at one
                    // position give a single list.
                    int cp = columnIndex(e);
                    if (cols.add(cp)) {
                        // this is a new column
                        ArrayList<Element> c = new ArrayList<Element>();
                        collectCellsInColumn(table, c, cp);
                        columns.add(c);
                    }
                }
                Collections.reverse(columns);
                for (List<Element> c : columns) {
                    shrinkColspan(guardedModifier, c);
                }
            } else {
                shrinkColspan(guardedModifier, cells);
            }
        } finally {
            guardedModifier.resumeTracking();
        }
    }

    /**
     * Returns the cell's position among its row's children, ignoring colspan. For example, a cell
     * after one with colspan 2 is index 1.
     */
    private static int columnIndex(Element cell) {
        Element tr = cell.getParentElement();
        int columnIndex = 0;
        for (; columnIndex < tr.getElementCount(); columnIndex++) {
            if (cell == tr.getElement(columnIndex))
                break;
        }
        return columnIndex;
    }

    /**
     * Takes the child at position cc from every child of the table, so each of them must have more
     * than cc children.
     */
    private static void collectCellsInColumn(Element table, List<Element> cells, int cc) {
        for (int i = 0; i < table.getElementCount(); i++) {
            cells.add(table.getElement(i).getElement(cc));
        }
    }

    /**
     * Only the first element is read; it fixes both the column and the table. The collection must
     * not be empty, or next() throws NoSuchElementException.
     */
    private static void shrinkColspan(DocumentModifier modifier, Collection<Element> cells) {
        Element cell = ElementUtils.getTableCellAncestor(cells.iterator().next());
        Element tabl = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, cells.iterator().next());
        if (cell == null) {
            return;
        }
        Element target = cell;
        Element row = cell.getParentElement();
        // pos is the grid column where the target cell starts, found by summing the colspans
        // before it. For example, colspans 1 and 2 before it give 3.
        int pos = 0;
        for (int i = 0; row.getElement(i) != target; i++) {
            pos += TableSpanUtils.getIntAttribute(row.getElement(i), HTML.Attribute.COLSPAN);
        }

        for (int i = 0; i < tabl.getElementCount(); i++) {
            Element r = tabl.getElement(i);
            if (!ElementUtils.isATableRow(r)) {
                continue;
            }
            // targetPos is now the column we need to adjust
            int targetPos = pos;
            int currentPos = 0;
            int c = 0;
            // Colspans are summed until the total reaches or passes targetPos. On overshoot the
            // previous cell spans across targetPos, so c steps back to it. For example, with
            // colspans 2, 1 and targetPos 1, the total becomes 2 with c at 1, and c then drops to
            // 0.
            while (currentPos < targetPos) {
                currentPos += TableSpanUtils.getIntAttribute(r.getElement(c), HTML.Attribute.COLSPAN);
                c++;
            }
            if (currentPos != targetPos) {
                c--;
            }
            Element targetCell = r.getElement(c);
            int colspan = TableSpanUtils.getIntAttribute(targetCell, HTML.Attribute.COLSPAN);
            if (colspan == 1) {
                // the cell only spans this column, so remove it
                TableCellUtils.removeCell(targetCell, modifier);
            } else {
                MutableAttributeSet attributes = AttributeFactory.AttributeCopier.create();
                // A cell spanning several columns loses one column instead of being removed. Above
                // 2 the span drops by one, so 4 becomes 3. For exactly 2, no COLSPAN value is put
                // in the new set.
                if (colspan > 2) {
                    attributes.addAttribute(HTML.Attribute.COLSPAN, String.valueOf(colspan - 1));
                }
                modifier.setElementAttributes(targetCell, attributes, Collections.singleton(HTML.Attribute.COLSPAN));
            }
        }
    }

    /**
     * Expand the selected cells to cover the correct column.
     *
     * @param selectedCells the selected cells to populate
     * @param start the start element to use to collect
     */
    public static void collectColumnCells(Collection<Element> selectedCells, Element start) {
        // walk up the ancestors until it is a table
        Element tableAncestor = start;
        // Walks up to the nearest TABLE ancestor. When there is none, nothing is added to
        // selectedCells.
        while (tableAncestor != null && 
                tableAncestor.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TABLE)
            tableAncestor = tableAncestor.getParentElement();
        if (tableAncestor != null) {
            collectColumnRange(selectedCells,
                    start, new TableGrid(tableAncestor));
        }
    }

    /**
     * Returns true when the columns seeded from each of the given cells together
     * hold exactly as many cells as the collection.
     */
    public static boolean coversWholeColumns(Collection<Element> cells) {
        // An empty collection never counts as whole columns.
        if (cells.isEmpty()) return false;
        TableGrid model = null;
        HashSet<Collection<Element>> result = new HashSet<Collection<Element>>();
        // We are checking that the number of selected cells is the number
        // of cells collected when we use each element as a seed
        int count = 0;
        for (Element c : cells) {
            // The grid is built once, from the first element that has a table ancestor, and is
            // reused for every later seed.
            if (model == null) {
                Element tabl = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, c);
                if (tabl != null) {
                    model = new TableGrid(tabl);
                }
            }
            if (model != null) {
                ArrayList<Element> colCells = new ArrayList<Element>();
                collectColumnRange(colCells, ElementUtils.getTableCellAncestor(c), model);
                // Seeds in the same column give equal lists, which the set counts only once. For
                // example, two cells of one 3-row column add 3, not 6.
                if (result.add(colCells)) count += colCells.size();
            }
        }

        return count == cells.size();
    }

    private static void collectColumnRange(Collection<Element> selectedCells, Element start, LorvoriaTableModel<Element> model) {
        // startBounds.x is the start cell's grid column, so the top and bottom cells are looked up
        // by grid position rather than child index.
        Rectangle startBounds = model.find(start);

        // Find the top cell in this column
        Element topCell = model.getElement(0, startBounds.x);
        // now run backwards in this column until you find an element
        Element bottomCell = null;
        // Scans upward from row getDisplayRows() to the lowest row that has a cell in that column.
        // If every lookup is null, nothing is added.
        for (int i = model.getDisplayRows(); i >= 0; i--) {
            bottomCell = model.getElement(i, startBounds.x);
            if (bottomCell != null)
                break;
        }

        if (bottomCell != null) {
            TableCellUtils.addCellsInRangeExpanded(selectedCells, topCell, bottomCell, false);
        }
    }
}

/*
 * Builds a rectangular grid from a Swing HTML table element: each visible cell is placed in every
 * slot its rowspan and colspan cover, so a spanning cell appears in several slots. Grid edits
 * (inserting rows or columns, pasting another model's grid, replacing selected cells) shift the
 * inherited model array, clear freed slots and usually report them as Points whose x is the row
 * and y the column. Callers fill those slots with new TD branch elements, created under the
 * document lock. Serialization walks the grid back into HTML, writing each distinct cell once
 * together with its row tags and the non-cell content around it.
 */
package com.lorvoria.editlive.java2.editor.table.model;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.table.TableAction;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * A model for the rectangular view of an html table.
 */
public class ElementTableModel extends DefaultLorvoriaTableModel<Element> {

    /**
     * Used only to record span values that fail to parse.
     */
    private static final Log log = LogFactory.getLog(ElementTableModel.class);

    /**
     * The table element the grid was built from; serialize writes its tags and trailing children,
     * and it is the fallback parent for new cells.
     */
    private final Element _tableElement;

    /**
     * Supplies ordered attribute sets, both for writing attribute strings and for the attributes
     * of newly created cells and rows.
     */
    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();


    /**
     * The outer array gets one slot per child of the table, visible or not; rows are then filled
     * in source order.
     */
    public ElementTableModel(Element table) {
        super(new Element[table.getElementCount()][]);
        _tableElement = table;

        // displayRow is the grid row being filled and can fall behind rowNum, because invisible
        // rows are skipped.
        int displayRow = 0;
        for (int rowNum = 0; rowNum < table.getElementCount(); rowNum++) {
            Element row = table.getElement(rowNum);

            if (isVisibleElement(row)) {
                int rowChildCount = getVisibleElementCount(row);
                // The row array is allocated at the source row index with length equal to the
                // row's visible cell count, and only if that slot is still empty.
                ensureModelHasRow(rowNum, rowChildCount);
                // minRowspan starts at 1 and can only go lower, so displayRow advances by 1 for
                // ordinary rows; for example, cells with rowspans 2 and 1 still advance it by 1.
                int minRowspan = 1;
                int displayCol = 0;
                for (int colNum = 0; colNum < row.getElementCount(); colNum++) {
                    Element cell = row.getElement(colNum);

                    if (!(isVisibleElement(cell))) {
                        continue;
                    }

                    int colspan = TableAction.getColspan(cell);
                    int rowspan = TableAction.getRowspan(cell);
                    minRowspan = Math.min(rowspan, minRowspan);
                    // Writes the cell into rowspan × colspan slots; a cell with colspan 2 and
                    // rowspan 1 at displayCol 0 fills (displayRow,0) and (displayRow,1).
                    for (int j = 0; j < rowspan; j++) {
                        for (int i = 0; i < colspan; i++) {
                            // Skips slots already taken by a rowspan from an earlier row;
                            // displayCol stays advanced, so later cells in this row land after the
                            // occupied slot.
                            while (isFilled(displayRow + j, displayCol + i)) {
                                displayCol++;
                            }
                            setElement(cell, displayRow + j, displayCol + i);
                        }
                    }
                }
                displayRow += minRowspan;
            }
        }
    }

    /**
     * Leaves an existing row array untouched, so a row filled earlier through a span keeps its
     * contents.
     */
    private void ensureModelHasRow(int rowNum, int rowChildCount) {
        if (model[rowNum] == null) {
            model[rowNum] = new Element[rowChildCount];
        }
    }

    /**
     * Counts only children that pass isVisibleElement, so custom-tag and caption children take no
     * width.
     */
    private static int getVisibleElementCount(Element el) {
        int count = 0;
        for (int i = 0; i < el.getElementCount(); i++) {
            Element child = el.getElement(i);
            if (isVisibleElement(child)) {
                count++;
            }
        }
        return count;
    }

    /**
     * An element is hidden when its tag is the declared eljcustomtag or CAPTION, or when it is an
     * implied element with at least two children whose first child is eljcustomtag; an implied
     * element with fewer children counts as visible.
     */
    public static boolean isVisibleElement(Element el) {
        HTML.Tag elTag = ElementUtils.getTag(el);
        if (elTag == HTML.Tag.IMPLIED) {
            if (el.getElementCount() >= 2 && ElementUtils.getTag(el.getElement(0)) == ETag.getDeclaredETag("eljcustomtag")) {
                return false;
            }
        } else if (elTag == ETag.getDeclaredETag("eljcustomtag")
                || elTag == HTML.Tag.CAPTION) {
            return false;
        }
        return true;
    }

    public void setElement(Element cell, int row, int col) {
        set(cell, row, col);
    }

    /**
     * Adds one grid row at rowIndex and returns one Point (row, column) per column: the slot the
     * caller must fill.
     */
    public List insertRowAbove(int rowIndex) {
        List cellLocs = new ArrayList(getDisplayColumns());
        ensureValid(getDisplayRows() + 1, 0);
        // The shift uses the old row count because _displayRows is incremented only afterwards.
        System.arraycopy(model, rowIndex, model, rowIndex + 1, getDisplayRows() - rowIndex);
        // The new row starts as a separate copy of the row now below it, so editing one does not
        // change the other.
        model[rowIndex] = new Element[model[rowIndex].length];
        System.arraycopy(model[rowIndex + 1], 0, model[rowIndex], 0, model[rowIndex].length);
        _displayRows++;

        for (int i = 0; i < getDisplayColumns(); i++) {
            Element above = getElement(rowIndex - 1, i);
            Element in = getElement(rowIndex, i);
            // When a cell spans down across the insertion point, the slot cleared is the top of
            // that cell's run rather than the new row. For example, if A covers rows 0 and 1 and a
            // row is inserted above row 1, column i reads A,A,A; the walk stops at row 0, which is
            // cleared and reported.
            if (above != null && above == in) {
                int row = rowIndex;
                while (row >= 0 && getElement(row, i) == above) {
                    row--;
                }
                row++;
                cellLocs.add(new Point(row, i));
                setElement(null, row, i);
            }
            else {
                cellLocs.add(new Point(rowIndex, i));
                setElement(null, rowIndex, i);
            }
        }
        return cellLocs;
    }

    /**
     * Mirror of insertRowAbove for the row after rowIndex; returns one Point (row, column) per
     * column.
     */
    public List insertRowBelow(int rowIndex) {
        List cellLocs = new ArrayList(getDisplayColumns());
        ensureValid(getDisplayRows() + 1, 0);
        // Math.max copies at least one row reference, so inserting below the last row still moves
        // the slot after it.
        System.arraycopy(model, rowIndex + 1, model, rowIndex + 2, Math.max(1, getDisplayRows() - (rowIndex + 1)));
        // The new row is duplicated from the shifted row only if that slot holds an array.
        if (model[rowIndex + 1] != null) {
            model[rowIndex + 1] = new Element[model[rowIndex + 1].length];
            System.arraycopy(model[rowIndex + 2], 0, model[rowIndex + 1], 0, model[rowIndex + 1].length);
        }
        _displayRows++;

        for (int i = 0; i < getDisplayColumns(); i++) {
            Element below = getElement(rowIndex + 1, i);
            Element in = getElement(rowIndex, i);
            // When a cell spans across the boundary, the walk goes down to the end of its run and
            // clears that last slot; otherwise the new row's slot is cleared.
            if (below != null && below == in) {
                int row = rowIndex + 2;
                while (getElement(row, i) == below) {
                    row++;
                }
                row--;
                cellLocs.add(new Point(row, i));
                setElement(null, row, i);
            }
            else {
                cellLocs.add(new Point(rowIndex + 1, i));
                setElement(null, rowIndex + 1, i);
            }
        }
        return cellLocs;
    }


    /**
     * The column count is raised first, so ensureValid and the shift length use the new width.
     */
    public List insertColumnLeft(int colIndex) {
        List cellLocs = new ArrayList();
        _displayCols++;
        for (int row = 0; row < getDisplayRows(); row++) {
            ensureValid(row, getDisplayColumns());
            System.arraycopy(model[row], colIndex, model[row], colIndex + 1, getDisplayColumns() - colIndex);
            int insertCol = colIndex;
            // Walks left over the run of the cell that now sits just right of colIndex and clears
            // the run's first slot. For example, a row A,A,B with colIndex 1 reads A,A,A,B after
            // the shift; the walk reaches slot 0, giving empty,A,A,B.
            while (insertCol >= 0 && model[row][insertCol] == model[row][colIndex + 1]) {
                insertCol--;
            }
            insertCol++;
            setElement(null, row, insertCol);
            cellLocs.add(new Point(row, insertCol));
        }
        return cellLocs;
    }

    /**
     * Adds one column after colIndex and returns one freed Point per row, placed at the end of the
     * run of the cell at colIndex.
     */
    public List insertColumnRight(int colIndex) {
        List cellLocs = new ArrayList();
        _displayCols++;
        for (int row = 0; row < getDisplayRows(); row++) {
            ensureValid(row, getDisplayColumns());
            System.arraycopy(model[row], colIndex + 1, model[row], colIndex + 2, getDisplayColumns() - (colIndex + 1));
            int insertCol = colIndex + 2;
            // For example, a row A,B with colIndex 0 becomes A,A,B and slot 1 is cleared; if A
            // already spans two slots, A,A,B becomes A,A,A,B and slot 2 is cleared.
            while (insertCol < getDisplayColumns() && model[row][insertCol] == model[row][colIndex]) {
                insertCol++;
            }
            insertCol--;
            setElement(null, row, insertCol);
            cellLocs.add(new Point(row, insertCol));
        }
        return cellLocs;
    }

    /**
     * Prints the grid row by row as tab-and-pipe separated cells, showing a cell's id attribute, F
     * for a cell without one, and a blank for an empty slot.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < getDisplayRows(); i++) {
            for (int j = 0; j < getDisplayColumns(); j++) {
                Element el = getElement(i, j);
                if (el == null) {
                    buf.append(" \t|");
                }
                else {
                    String id = (String)el.getAttributes().getAttribute(HTML.Attribute.ID);
                    if (id != null) {
                        buf.append(id);
                        buf.append("\t|");
                    }
                    else {
                        buf.append("F\t|");
                    }
                }
            }
            buf.append('\n');
        }

        return buf.toString();
    }

    /**
     * Writes only the given cells: every grid element not in the collection is added to the set
     * that serialize(Set) treats as already written.
     */
    public String serialize(Collection cells)
        throws IOException, BadLocationException {
        Set outputCells = new HashSet();
        for (int i = 0; i < getDisplayRows(); i++) {
            for (int j = 0; j < getDisplayColumns(); j++) {
                Element cell = getElement(i, j);
                if (!cells.contains(cell)) {
                    outputCells.add(cell);
                }
            }
        }

        return serialize(outputCells);
    }

    /**
     * An empty exclusion set writes every cell in the table.
     */
    public String serialize() throws IOException, BadLocationException {
        return serialize(new HashSet());
    }

    /**
     * outputCells is both the exclusion set and the record of cells already written; each cell is
     * added once written, so a spanning cell seen in many slots is emitted only once.
     */
    private String serialize(Set outputCells)
        throws IOException, BadLocationException {

        Element table = getTableElement();

        StringBuffer buf = new StringBuffer();
        appendOpeningTag(buf, table);

        for (int i = 0; i < getDisplayRows(); i++) {
            // Holds the TR of the first cell written for this grid row; only that row's opening
            // tag is written, and it is closed after the row's columns.
            Element rowElement = null;

            for (int j = 0; j < getDisplayColumns(); j++) {
                Element el = getElement(i, j);
                if (el != null && !outputCells.contains(el)) {
                    if (rowElement == null) {
                        Element row = ElementUtils.getAncestorWithTag(HTML.Tag.TR, el);
                        rowElement = row;
                        if (row != null) {
                            Element parent = row.getParentElement();
                            int offset = ElementUtils.getIndexInParent(row);

                            // Account for the removal of nested table
                            int prevRowOffset = offset - 1;
                            // Steps back over non-TR siblings before this row to the previous TR,
                            // so that content between the two rows is written before the row.
                            while (prevRowOffset > -1 && ElementUtils.getTag(parent.getElement(prevRowOffset)) != HTML.Tag.TR) {
                                prevRowOffset--;
                            }
                            for (int index = prevRowOffset + 1; index < offset; index++) {
                                appendOuterHTML(buf, parent.getElement(index));
                            }

                            appendOpeningTag(buf, row);

                            // Leading non-cell content of the row is only written when this is the first cell
                            // in its row or when no cells have been excluded from the output.
                            if (firstCellInRow(el, row) || outputCells.isEmpty()) {
                                // Account for deletion of table with cells before first cell of first row.
                                int firstCellOffset = ElementUtils.getIndexInParent(el);
                                // Writes the row's children that come before this cell.
                                for (offset = 0; offset < firstCellOffset; offset++) {
                                    appendOuterHTML(buf, row.getElement(offset));
                                }
                            }
                        }
                    }
                    // Marking the cell here stops the other slots it spans from writing it again.
                    outputCells.add(el);

                    if (el.getElementCount() == 0) {
                        // Content-less cell - generate the opening/closing tags without content.
                        String attribs = LorvoriaHTMLWriter.getAttributesAsString(el.getAttributes(), asf.ordered(), null);
                        // The tag is written as td whatever the cell's own tag is; attributes come
                        // from the writer's ordered attribute string.
                        if (attribs.length() == 0) {
                            buf.append("<td></td>");
                        } else {
                            buf.append("<td");
                            buf.append(attribs);
                            buf.append("></td>");
                        }
                    } else {
                        appendOuterHTML(buf, el);
                    }

                    Element parent = el.getParentElement();
                    // After the cell, its following siblings are written until the next table
                    // cell, which keeps non-cell content that sits between cells.
                    int offset = ElementUtils.getIndexInParent(el) + 1;

                    // Account for removal of nested table cells directly after row in grid.
                    while (offset < parent.getElementCount() && !ElementUtils.isATableCell(parent.getElement(offset))) {
                        appendOuterHTML(buf, parent.getElement(offset));
                        offset++;
                    }
                }
            }

            if (rowElement != null) {
                appendClosingTag(buf, rowElement);
            }
        }

        // Account for stripping of nested table
        int lastRowIndex = -1;
        // Finds the TR of the last grid row (checked in column 0) to decide which of the table's
        // trailing children still need to be written. Rows whose TR is missing or has no children
        // are stepped over, moving upward.
        if (getDisplayRows() > 0) {
            Element lastCell = getElement(getDisplayRows() - 1, 0);
            Element lastRow = ElementUtils.getAncestorWithTag(HTML.Tag.TR, lastCell);
            if (lastRow == null || lastRow.getElementCount() == 0) {
                // Must have been serialized out. Look for a previous row.
                for (int i = getDisplayRows() - 1; i > 0 && (lastRow == null || lastRow.getElementCount() == 0); i--) {
                    lastCell = getElement(i - 1, 0);
                    lastRow = ElementUtils.getAncestorWithTag(HTML.Tag.TR, lastCell);
                }
            }
            if (lastRow != null) {
                // When that row belongs to this table, the rows covered by its cell's rowspan are
                // also skipped. For example, a TR at index 3 whose cell has rowspan 2 gives
                // lastRowIndex 4, and children from index 5 on are appended.
                if (ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, lastRow) == table) {
                    // Determine the row span of the last table cell.
                    int rowspan = 1;
                    AttributeSet attributes = lastCell.getAttributes();
                    if (attributes.isDefined(HTML.Attribute.ROWSPAN)) {
                        rowspan = Integer.parseInt((String) attributes.getAttribute(HTML.Attribute.ROWSPAN));
                    }
                    lastRowIndex = ElementUtils.getIndexInParent(lastRow) + rowspan - 1;
                } else {
                    // last row was not directly in parent. need to close out table.
                    lastRowIndex = table.getElementCount();
                }
            }
        }
        // With no grid rows, lastRowIndex stays -1 and every child of the table is written here.
        for (int offset = lastRowIndex + 1; offset < table.getElementCount(); offset++) {
            appendOuterHTML(buf, table.getElement(offset));
        }

        appendClosingTag(buf, table);
        return buf.toString();
    }

    /**
     * Returns true when no table cell comes before the cell among the row's children; returns
     * false for a null argument or a row whose tag is not TR.
     */
    private boolean firstCellInRow(Element cell, Element row) {
        if (cell == null || row == null) {
            return false;
        }

        if (ElementUtils.getTag(row) != HTML.Tag.TR) {
            return false;
        }
        // The offset is the cell's index in its own parent, and it is used to scan the children of
        // row.
        int cellOffset = ElementUtils.getIndexInParent(cell);
        if (cellOffset == 0) {
            return true;
        }

        for (int i = 0; i < cellOffset; i++) {
            Element element = row.getElement(i);
            if (ElementUtils.isATableCell(element)) {
                return false;    // This cell is not the first cell in its row.
            }
        }
        return true;
    }


    private void appendOuterHTML(StringBuffer buf, Element el)
        throws IOException, BadLocationException {
        // The element's document is cast to HTMLDocument, which the writer needs to produce the
        // element's full outer markup.
        String outerHTML = LorvoriaHTMLWriter.getOuterHTML((HTMLDocument)el.getDocument(), el);
        buf.append(outerHTML);
    }

    /**
     * Writes the tag name, then the writer's attribute string for the element, then '>'; a null
     * element writes nothing.
     */
    private void appendOpeningTag(StringBuffer buf, Element row) {
        if (row != null) {
            buf.append('<');
            buf.append(ElementUtils.getTag(row));
            buf.append(LorvoriaHTMLWriter.getAttributesAsString(row.getAttributes(), asf.ordered(), null));
            buf.append('>');
        }
    }

    /**
     * A null element writes nothing, which lets serialize close a row that was never opened.
     */
    private void appendClosingTag(StringBuffer buf, Element el) {
        if (el != null) {
            buf.append("</");
            buf.append(ElementUtils.getTag(el));
            buf.append('>');
        }
    }

    public Element getTableElement() {
        return this._tableElement;
    }

    /**
     * Each pasted row is inserted below the previous inserted row, so pasted rows keep their
     * order. The freed slots are filled from the paste grid one column at a time, and each new
     * cell takes its width from the cell above it.
     */
    private void pasteRow(ElementTableModel pasteModel, int refRowIndex) {
        for (int row = 0; row < pasteModel.getDisplayRows(); row++) {
            List cellRefs = insertRowBelow(refRowIndex);
            int syncRow = refRowIndex;
            int insertedRowIndex = refRowIndex + 1;
            refRowIndex++; // This insertion happens on the row below the last one inserted.
            int col = 0;

            // col counts the freed slots, and each slot is matched with the paste cell in the same
            // column.
            for (Iterator i = cellRefs.iterator(); i.hasNext(); col++) {
                Point cellRef = pasteCell(pasteModel, col, row, i);

                // cellRef.x is the grid row and cellRef.y the column.
                syncWidths(getElement(syncRow, cellRef.y), getElement(cellRef.x, cellRef.y));
            }

            // If the paste grid is wider than the table, columns are appended at the right edge;
            // the new row's slot gets the paste cell, and every other row gets an empty TD.
            for (; col < pasteModel.getDisplayColumns(); col++) {
                cellRefs = insertColumnRight(getDisplayColumns() - 1);
                Element insertCell = pasteModel.getElement(row, col);

                for (Iterator i = cellRefs.iterator(); i.hasNext();) {
                    Point cellRef = (Point)i.next();
                    if (cellRef.x == insertedRowIndex) {
                        setElement(insertCell, cellRef.x, cellRef.y);
                        syncWidths(getElement(syncRow, cellRef.y), getElement(cellRef.x, cellRef.y));
                    } else {
                        set(createEmptyElement(insertCell != null ? insertCell.getParentElement() : getTableElement()), cellRef.x, cellRef.y);
                    }
                }
            }
        }
    }

    public void pasteBelowRow(ElementTableModel pasteModel, int refRowIndex) {
        pasteRow(pasteModel, refRowIndex);
    }

    public void pasteAfterColumn(ElementTableModel pasteModel, int refColIndex) {
        pasteColumn(pasteModel, refColIndex);
    }

    /**
     * refColIndex is not advanced, so each pasted column is inserted directly right of the same
     * reference column, and each new cell takes its height from the reference cell in the same
     * row.
     */
    private void pasteColumn(ElementTableModel pasteModel, int refColIndex) {
        for (int col = 0; col < pasteModel.getDisplayColumns(); col++) {
            List cellRefs = insertColumnRight(refColIndex);
            int insertedColIndex = refColIndex + 1;
            int row = 0;

            for (Iterator i = cellRefs.iterator(); i.hasNext(); row++) {
                Point cellRef = pasteCell(pasteModel, col, row, i);

                syncHeights(getElement(cellRef.x, refColIndex), getElement(cellRef.x, cellRef.y));
            }

            // If the paste grid is taller than the table, rows are appended at the bottom; the
            // pasted column's slot gets the paste cell and the other columns get empty TDs.
            for (; row < pasteModel.getDisplayRows(); row++) {
                cellRefs = insertRowBelow(getDisplayRows() - 1);
                Element insertCell = pasteModel.getElement(row, col);

                for (Iterator i = cellRefs.iterator(); i.hasNext();) {
                    Point cellRef = (Point)i.next();
                    if (cellRef.y == insertedColIndex) {
                        setElement(insertCell, cellRef.x, cellRef.y);
                    } else {
                        set(createEmptyElement(insertCell != null ? insertCell.getParentElement() : getTableElement()), cellRef.x, cellRef.y);
                    }

                    syncHeights(getElement(cellRef.x, refColIndex), getElement(cellRef.x, cellRef.y));
                }
            }
        }
    }

    /**
     * Takes the next freed slot from the iterator and puts the paste cell there. A null paste cell
     * is replaced by an empty TD whose parent is the TR of the first filled slot in that grid row,
     * or the table if the row has none.
     */
    private Point pasteCell(ElementTableModel pasteModel, int col, int row, Iterator i) {
        Point cellRef = (Point)i.next();
        Element insertCell = pasteModel.getElement(row, col);
        if (insertCell != null) {
            setElement(insertCell, cellRef.x, cellRef.y);
        } else {
            Element refRow = null;
            for (int colPos = 0; refRow == null && colPos <= getDisplayColumns(); colPos++) {
                refRow = getElement(cellRef.x, colPos);
                if (refRow != null) {
                    refRow = refRow.getParentElement();
                }
            }
            if (refRow == null) {
                refRow = getTableElement();
            }

            setElement(createEmptyElement(refRow), cellRef.x, cellRef.y);
        }
        return cellRef;
    }

    /**
     * Overwrites the grid from the selection's insert point with the paste grid. Here the
     * Rectangle from find is read with x as the column and y as the row, unlike the Points used
     * elsewhere.
     */
    public void replace(ElementTableModel pasteModel, Collection cells) {
        Rectangle currInsertPoint = null;
        for (Iterator selectedCellsIter = cells.iterator(); selectedCellsIter.hasNext();) {
            Element cell = (Element)selectedCellsIter.next();
            Rectangle cellRef = find(cell);
            // A selected cell becomes the insert point when it lies left of or above the current
            // pick.
            if (currInsertPoint == null || cellRef.x < currInsertPoint.x || cellRef.y < currInsertPoint.y) {
                currInsertPoint = cellRef;
            }
        }
        if (currInsertPoint == null) {
            throw new IllegalStateException("Unable to find any selected cells.");
        }

        // Saved so that each paste row restarts at the same left column.
        int origInsertPointX = currInsertPoint.x;

        for (int row = 0; row < pasteModel.getDisplayRows(); row++) {
            for (int col = 0; col < pasteModel.getDisplayColumns(); col++) {
                Element insertCell = pasteModel.getElement(row, col);
                int insertRow = currInsertPoint.y;

                int insertCol = currInsertPoint.x;

                Element currElement = getElement(insertRow, insertCol);
                if (currElement != null) {
                    reduceRowspan(currElement); // If span > 1, then model.contains(currElement) == true.
                    reduceColspan(currElement); // The span reduction free's up room for the paste.
                }

                // These are computed before setElement, so they show whether the target lay
                // outside the grid before the write.
                boolean insertingRow = insertRow >= getDisplayRows();
                boolean insertingCol = insertCol >= getDisplayColumns();
                setElement(insertCell, insertRow, insertCol);
                // Copies height and width from the replaced cell onto the pasted one; if either
                // cell is null, nothing is copied.
                syncHeights(currElement, insertCell);
                syncWidths(currElement, insertCell);

                // A target past the last row gets empty TDs in all its other columns, parented to
                // the pasted cell's row or, when there is no pasted cell, to the table.
                if (insertingRow) { // fill out cell(s) in this row.
                    for (int i = 0; i < getDisplayColumns(); i++) {
                        if (i != insertCol) {
                            setElement(createEmptyElement(insertCell != null ? insertCell.getParentElement() : getTableElement()), insertRow, i);
                        }
                    }
                }
                // A target past the last column gets empty TDs in every other row in the same way.
                if (insertingCol) { // fill out cell(s) in this column.
                    for (int i = 0; i < getDisplayRows(); i++) {
                        if (i != insertRow) {
                            setElement(createEmptyElement(insertCell != null ? insertCell.getParentElement() : getTableElement()), i, insertCol);
                        }
                    }
                }

                currInsertPoint.x++;
            }
            currInsertPoint.y++;
            currInsertPoint.x = origInsertPointX;
        }
    }

    private void reduceRowspan(Element el) {
        reduceSpan(el, HTML.Attribute.ROWSPAN);
    }

    private void reduceColspan(Element el) {
        reduceSpan(el, HTML.Attribute.COLSPAN);
    }

    /**
     * Decrements a numeric span attribute in place under the document lock; for example, "3"
     * becomes "2" and "1" becomes "0". An absent attribute does nothing, and a non-numeric value
     * is logged and left unchanged.
     */
    private void reduceSpan(Element el, Object attr) {
        Object val = el.getAttributes().getAttribute(attr);
        if (val != null) {
            String sVal = val.toString();
            try {
                int iVal = Integer.parseInt(sVal);
                iVal--;
                sVal = String.valueOf(iVal);
                LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)(el.getDocument());
                doc.lockDocument();
                try {
                    ((MutableAttributeSet)el.getAttributes()).addAttribute(attr, sVal);
                } finally {
                    doc.unlockDocument();
                }
            } catch (NumberFormatException e) {
                log.debug("Invalid span.", e);
            }
        }
    }

    private void syncWidths(Element src, Element target) {
        syncAttribute(src, target, HTML.Attribute.WIDTH);
    }

    private void syncHeights(Element src, Element target) {
        syncAttribute(src, target, HTML.Attribute.HEIGHT);
    }


    /**
     * Makes the target's attribute match the source's: it copies the value if the source defines
     * it and otherwise removes it from the target. This runs under the target document's lock and
     * does nothing if either element is null.
     */
    private void syncAttribute(Element src, Element target, Object attrName) {
        if (src != null && target != null) {
            LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)target.getDocument();
            doc.lockDocument();
            try {
                Object val = src.getAttributes().isDefined(attrName)
                    ? src.getAttributes().getAttribute(attrName) : null;
                if (val != null) {
                    ((MutableAttributeSet)target.getAttributes()).addAttribute(attrName, val);
                }
                else {
                    ((MutableAttributeSet)target.getAttributes()).removeAttribute(attrName);
                }
            } finally {
                doc.unlockDocument();
            }
        }
    }

    /**
     * Creates a bare TD with ref as its parent element, using a fresh ordered attribute set.
     */
    private Element createEmptyElement(Element ref) {
        MutableAttributeSet attrs = asf.ordered();
        attrs.addAttribute(AttributeSet.NameAttribute, HTML.Tag.TD);
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)ref.getDocument();
        return dupe(ref, attrs, doc);
    }

    /**
     * The attribute set passed in is changed in place; insertCell passes a clone.
     */
    private Element createEmptyElement(Element ref, MutableAttributeSet attrs) {
        attrs.addAttribute(AttributeSet.NameAttribute, HTML.Tag.TD);

        // these need to get filtered out because the element already present may have them
        attrs.removeAttribute(HTML.Attribute.ID);
        attrs.removeAttribute("headers");

        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)ref.getDocument();

        return dupe(ref, attrs, doc);
    }

    /**
     * The lock is released in finally, so it is freed even if element creation throws.
     */
    private Element dupe(Element ref, MutableAttributeSet attrs, LorvoriaHTMLDocument doc) {
        doc.lockDocument();
        try {
            return doc.createBranchElement(ref, attrs);
        } finally {
            doc.unlockDocument();
        }
    }

    /**
     * Creates a bare TR with ref as its parent, used when a freed row has no existing row element
     * to hang cells on.
     */
    private Element createEmptyRowElement(Element ref) {
        MutableAttributeSet attrs = asf.ordered();
        attrs.addAttribute(AttributeSet.NameAttribute, HTML.Tag.TR);
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)ref.getDocument();
        return dupe(ref, attrs, doc);
    }

    /**
     * With offset 0, the new cells copy their attributes from the cells at rowIndex, the row just
     * above them.
     */
    public void insertEmptyRowBelow(int rowIndex) {
        List cellRefs = insertRowBelow(rowIndex);
        insertEmptyRowAt(rowIndex, cellRefs, 0);
    }

    /**
     * With offset 1, the new cells copy their attributes from rowIndex + 1, the original row that
     * was shifted down.
     */
    public void insertEmptyRowAbove(int rowIndex) {
        List cellRefs = insertRowAbove(rowIndex);
        insertEmptyRowAt(rowIndex, cellRefs, 1);
    }

    /**
     * For each freed slot, the parent row is the TR of the first filled slot in that grid row; if
     * there is none, a new TR is created under the table. The new cell copies its attributes from
     * the neighbouring original row.
     */
    private void insertEmptyRowAt(int rowIndex, List cellRefs, int rowOffset) {
        for (Iterator i = cellRefs.iterator(); i.hasNext();) {
            Point cellRef = (Point)i.next();
            Element refRow = null;
            for (int colPos = 0; refRow == null && colPos <= getDisplayColumns(); colPos++) {
                refRow = getElement(cellRef.x, colPos);
                if (refRow != null) {
                    refRow = refRow.getParentElement();
                }
            }
            if (refRow == null) {
                refRow = createEmptyRowElement(getTableElement());
            }

            Element cell = getElement(rowIndex + rowOffset, cellRef.y);
            // When the reference cell has a colspan, the extra Points it covers are consumed, so
            // one new cell with that colspan takes their place; a colspan of 3 skips the next two
            // slots.
            advanceIteratorPastColspannedCells(i, cell);
            insertCell(cellRef, refRow, cell);
        }
    }

    /**
     * A colspan of "1" skips nothing; the loop's own step accounts for the first column.
     */
    private void advanceIteratorPastColspannedCells(Iterator i, Element cell) {
        if (cell != null && cell.getAttributes().getAttribute(HTML.Attribute.COLSPAN) != null) {
            Object spanObject = cell.getAttributes().getAttribute(HTML.Attribute.COLSPAN);
            int colspan = Integer.parseInt((String)spanObject);
            for (int j = 0; j < colspan - 1; j++) { // 1 step taken care of in for loop
                i.next();
            }
        }
    }

    /**
     * The new cell copies the reference cell's attributes without rowspan, and createEmptyElement
     * also drops id and headers, so it keeps properties such as width and colspan but covers one
     * row.
     */
    private void insertCell(Point cellRef, Element refRow, Element cellBelow) {
        Element newCell;
        if (cellBelow != null) {
            MutableAttributeSet attributes = asf.clone(cellBelow.getAttributes());
            attributes.removeAttribute(HTML.Attribute.ROWSPAN);
            newCell = createEmptyElement(refRow, asf.clone(attributes));
        } else {
            newCell = createEmptyElement(refRow);
        }
        setElement(newCell, cellRef.x, cellRef.y);
    }

    /**
     * Supplies typed Element arrays for the generic grid storage.
     */
    public Element[] createArray(int length) {
        return new Element[length];
    }

    public Element[][] createTwoDimensionalArray(int outerLength) {
        return new Element[outerLength][];
    }

}

/*
 * Splits the table cell under the caret into several cells, either side by side as columns or
 * stacked as rows. It inserts new cell or row HTML next to the existing cell, then rewrites
 * colspan or rowspan on the split cell and its neighbours so that rows and columns still line up.
 * splitCells asks the user to confirm and reads the count and direction from a dialog. splitCell
 * pauses change tracking, dispatches to the column or row path, adjusts cell widths, then resumes
 * tracking and restores the selection. When the cell has a width or height, that size is divided
 * among the pieces, and any remainder is handed out one unit at a time. Row splitting passes
 * results through two scratch fields that locateElementToInsertAt fills and its caller reads
 * straight after, so those calls must not interleave.
 */
package com.lorvoria.editlive.java2.editor.table.managers;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.table.DimensionParser;
import com.lorvoria.editlive.java2.editor.table.SplitCell;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.util.core.TrackChangesUtils;

import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Uses the span, cell and dimension helpers given to the constructor. Span and size changes go
 * through the DocumentModifier passed to each call; raw HTML inserts go straight to the document.
 */
final class TableCellSplitter
{
    private static final Log log = LogFactory.getLog(TableCellSplitter.class);

    private final TableCellManager cellManager;
    private final DimensionParser parser;
    private final TableSpanManager spanManager;

    public TableCellSplitter(TableSpanManager spanManager, TableCellManager cellManager, DimensionParser parser)
    {
        this.spanManager = spanManager;
        this.cellManager = cellManager;
        this.parser = parser;
    }

    /**
     * Takes the cell as the direct parent of the caret's paragraph, adds num-1 sibling cells after
     * it, and then fixes column spans. Any exception, including bad width text, is logged and
     * swallowed here, so the caller never sees a failure.
     */
    private void splitColumns(DocumentModifier modifier, JTextPane htmlPane, int num) {
        LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument)htmlPane.getDocument();

        try
        {
            Element td = htmlDoc.getParagraphElement(htmlPane.getCaretPosition()).getParentElement();
            int iRowSpan = spanManager.getRowSpan(td);
            // The attribute is written unquoted, such as "rowspan=3", so every new cell covers the
            // same rows as the cell being split; the text is empty when the rowspan is 1.
            String rowspan = (iRowSpan > 1) ? "rowspan=" + iRowSpan : "";

            Object oWidth = cellManager.getWidth(td);
            if (oWidth != null)
                splitColumnsWithWidth(htmlDoc, modifier, td, oWidth, num, rowspan);
            else
            {
                StringBuffer cells = splitColumnsWithoutWidth(num,rowspan);
                insertAfterEndWithoutTracking(modifier.getOperationManager(), htmlDoc, td, cells.toString());
            }

            // If the cell already spans extra columns, the new cells use up that span and the
            // table width stays the same. Otherwise every other row must widen at this column.
            boolean tableExpanded = true;

            int iColSpan = spanManager.getColSpan(td);
            int iNewColSpan = num;
            if (iColSpan > 1) {
                // With colspan 3 and num 2 this gives 1, which is incremented to 2; the cell keeps
                // colspan 2, one new cell is added, and the table is not expanded. With colspan 2
                // and num 3 this gives -1, so iNewColSpan becomes 2, the cell drops to colspan 1,
                // and the other rows widen by one column.
                iColSpan -= num;

                if (iColSpan <= 0){
                    iNewColSpan = iColSpan * -1 + 1;
                    iColSpan = 1;
                }
                else {
                    iColSpan++;
                    tableExpanded = false;
                }

                setColSpan(modifier, td, iColSpan);
            }

            if (tableExpanded) {
                Element tr = td.getParentElement();
                Element table = tr.getParentElement();
                int currCol = spanManager.getCurrColNumber(tr, td);

                int counter = 0;
                // Rows covered by the split cell's rowspan are skipped, because the new cells
                // already carry that rowspan. The counter is set on the cell's own row and counts
                // down through the rows below it.
                for (int i=0; i<table.getElementCount(); i++) {
                    Element tmpTR = table.getElement(i);
                    if (tmpTR.equals(tr))
                        counter = iRowSpan - 1;
                    else if (counter > 0)
                        counter--;
                    else {
                        // A row with no cells has nothing to widen.
                        if (tmpTR.getElementCount() == 0)
                            continue;
                        Element tmpTD = tmpTR.getElement(0);
                        int tmpCol = 0, j=0;
                        // Adds up colspans from the left until the running total passes currCol or
                        // the row runs out, leaving tmpTD as the last cell visited.
                        do {
                            tmpTD = tmpTR.getElement(j);
                            int colspanVal = spanManager.getColSpan(tmpTD);
                            tmpCol += colspanVal;
                            j++;
                        } while (tmpCol <= currCol && j < tmpTR.getElementCount());
                        // Rows whose columns end before currCol get no span change.
                        if (tmpCol < currCol) continue;

                        int tmpColSpan = spanManager.getColSpan(tmpTD);
                        int tmpNewColSpan = iNewColSpan;
                        // A cell that already spans columns grows by the same number of added
                        // columns: colspan 2 with iNewColSpan 3 becomes 4.
                        if (tmpColSpan > 1)
                            tmpNewColSpan = (tmpColSpan + iNewColSpan) - 1;

                        setColSpan(modifier, tmpTD, tmpNewColSpan);
                    }
                }
            }
        }
        catch(Exception e)
        {
            log.error("An error occurred while splitting cells.", e);
        }
    }

    private void setColSpan(DocumentModifier modifier, Element td, int iColSpan) {
        spanManager.setSpan(modifier, td, HTML.Attribute.COLSPAN, iColSpan);
    }

    /**
     * Builds num-1 empty cells, because the original cell stays as one of the pieces; a count of 1
     * or less yields empty text.
     */
    private StringBuffer splitColumnsWithoutWidth(int numColumns, String rowspan) {
        StringBuffer cells = new StringBuffer();
        for (int i=1; i<numColumns; i++){
            cells.append("<td ");
            cells.append(rowspan);
            cells.append("></td>");
        }
        return cells;
    }

    private void splitColumnsWithWidth(LorvoriaHTMLDocument htmlDoc, DocumentModifier modifier, Element td, Object oWidth, int numColumns, String rowspan) throws BadLocationException, IOException {
        // if set, figure out the width of the cell
        String width = oWidth.toString().trim();
        String unit = parser.extractUnit(width);
        width = parser.extractValue(width, unit);
        int iWidth = Integer.parseInt(width);
        // A numColumns of 0 throws ArithmeticException here.
        int newWidth = iWidth / numColumns;
        int remainder = insertColumnsIntoDocument(htmlDoc, modifier, numColumns, td, rowspan, iWidth, newWidth, unit);
        int cellWidth = (remainder > 0) ? newWidth + 1 : newWidth;
        cellManager.setWidth(modifier, td, new StringBuffer().append(cellWidth).append(unit).toString());
    }

    private int insertColumnsIntoDocument(LorvoriaHTMLDocument htmlDoc, DocumentModifier modifier, int numColumns, Element td, String rowspan, int width, int newWidth, String unit) throws BadLocationException, IOException {
        // For width 100 and 3 columns, newWidth is 33 and the remainder is 1. The first inserted
        // cell gets 34, the second gets 33, and the returned remainder of 0 leaves the original
        // cell at 33, for a total of 100.
        int remainder = width % numColumns;
        for (int i=1; i<numColumns; i++){
            String insString;
            if (remainder > 0){
                insString = new StringBuffer().append("<td ").append(rowspan).append(" width=\"").append(newWidth+1).append(unit).append("\"></td>").toString();
                remainder--;
            }
            else
                insString = new StringBuffer().append("<td ").append(rowspan).append(" width=\"").append(newWidth).append(unit).append("\"></td>").toString();

            // Each insert goes directly after td, so a later cell lands in front of the cells
            // inserted earlier, and the wider cell ends up furthest right.
            insertAfterEndWithoutTracking(modifier.getOperationManager(), htmlDoc, td, insString);
        }
        return remainder;
    }

    public void splitCells(HTMLPane htmlPane, DocumentModifier modifier)
    {
        // Returns without changes when the user declines an operation that change tracking cannot
        // record.
        boolean proceed = TrackChangesUtils.confirmUntrackedOperation(htmlPane, modifier.getOperationManager());
        if (!proceed) {
            return; // user did not want to perform the operation.
        }

        SplitCell dialog = new SplitCell(JOptionPane.getFrameForComponent(htmlPane));
        // A cancelled dialog only gives focus back to the pane.
        if (!dialog.ok())
        {
            htmlPane.requestFocus();
            return;
        }

        int num = dialog.getNumber();
        boolean columns = dialog.getColumns();

        splitCell(modifier, htmlPane, num, columns);
    }

    public void splitCell(DocumentModifier modifier, HTMLPane htmlPane, int num, boolean columns) {
        // Runs before the selection is read, so the saved offsets reflect any paragraph this call
        // inserts.
        htmlPane.maybeInsertP();
        int oldSelectionStart = htmlPane.getSelectionStart();
        int oldSelectionEnd = htmlPane.getSelectionEnd();
        
        // Tracking is paused so that the inserts and span edits are not recorded as tracked
        // changes; the finally block resumes it even if an exception escapes.
        modifier.pauseTracking();
        try {
            if (columns) {
                splitColumns(modifier, htmlPane, num);
            } else {
                splitRows(modifier, htmlPane, num);
            }
            spanManager.adjustCellWidths(modifier, htmlPane);
        } finally {
            modifier.resumeTracking();
        }
        // Restores the old numeric offsets. After inserts these may point at different content
        // than before.
        htmlPane.setSelectionStart(oldSelectionStart);
        htmlPane.setSelectionEnd(oldSelectionEnd);
        htmlPane.requestFocus();
    }

    public void splitRows(DocumentModifier modifier, JTextPane htmlPane, int numRows) {
        LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument)htmlPane.getDocument();

        try
        {
            // Unlike the column path, this finds the enclosing table cell through ElementUtils
            // rather than taking the paragraph's direct parent.
            Element td = ElementUtils.getTableCellAncestor(htmlDoc.getParagraphElement(htmlPane.getCaretPosition()));
            Element tr = td.getParentElement();

            // figure out how much room to spread the rows
            int iRowspan = spanManager.getRowSpan(td);
            int iColspan = spanManager.getColSpan(td);
            // Written quoted, such as colspan="2", so each new cell is as wide as the split cell.
            String colspanstr = (iColspan > 1) ? " colspan=\"" + iColspan + '"' : "";

            // if set, figure out the height of the cell
            Object oHeight = cellManager.getHeight(td);
            if (oHeight != null)
                splitRowsWithHeight(htmlDoc, modifier, tr, td, numRows, iRowspan, colspanstr, oHeight);
            else
                splitRowsWithoutHeight(htmlDoc, modifier, tr, td, numRows, iRowspan, colspanstr);

            // Runs after insertion, while td and tr still refer to the original cell and row.
            updateRowSpans(modifier, numRows, tr, td);
        }
        catch(Exception e)
        {
            log.error("An error occurred while splitting cells.", e);
        }
    }

    /**
     * Rowspan 3 split into 2 gives newRowspan 1 and numRows 0, so the cell drops to rowspan 1 and
     * no neighbour changes. Rowspan 2 split into 3 gives -1, so the cell gets rowspan 1 and
     * numRows 2. Rowspan 1 skips this block and keeps numRows.
     */
    private void updateRowSpans(DocumentModifier modifier, int rows, Element tr, Element td) {
        int numRows = rows;
        int iRowSpan = spanManager.getRowSpan(td);
        if (iRowSpan > 1) {
            int newRowspan = iRowSpan - numRows;
            numRows = newRowspan * -1 + 1;
            if (newRowspan < 1)
                newRowspan = 1;
            setRowSpan(modifier, td, newRowspan);
        }

        // The row grows to numRows rows, so every other cell in it must span the added rows. A
        // cell with rowspan 2 and numRows 3 becomes 4.
        if (numRows > 1) {
            for (int i=0; i<tr.getElementCount(); i++) {
                Element tmpTD = tr.getElement(i);
                if (tmpTD.equals(td))
                    continue;

                int newRowspan = numRows;
                int tmpRowSpan = spanManager.getRowSpan(tmpTD);
                if (tmpRowSpan > 1)
                    newRowspan = (tmpRowSpan + numRows) - 1;

                setRowSpan(modifier, tmpTD, newRowspan);
            }
        }
    }

    private void setRowSpan(DocumentModifier modifier, Element td, int newRowspan) {
        spanManager.setSpan(modifier, td, HTML.Attribute.ROWSPAN, newRowspan);
    }

    /**
     * Finds the cell's row index in the table. Each following row the cell covers gets an empty
     * cell at the same column. Then numRows-iRowspan new single-cell rows are added after tr; for
     * rowspan 1 and 3 rows, that means two new rows.
     */
    private void splitRowsWithoutHeight(LorvoriaHTMLDocument htmlDoc, DocumentModifier modifier, Element tr, Element td, int numRows, int rowSpan, String colspanstr) throws BadLocationException, IOException {
        int iRowspan = rowSpan;
        Element table = tr.getParentElement();
        for (int i=0; i<table.getElementCount(); i++){
            Element tmpTR = table.getElement(i);
            if (tmpTR.equals(tr)) {
                // we update the rows following this one (the number of rows determined
                // by the rowspan) and possibly need to add rows to the table
                int updateRows = iRowspan-1;
                iRowspan = updateRowSpan(numRows, iRowspan, table, i);

                int currCol = spanManager.getCurrColNumber(tr, td);

                // The bound on the table's element count stops the loop at the last row even when
                // the rowspan claims more.
                for (int k=i+1; k<i+1+updateRows && k<table.getElementCount(); k++){
                    locateElementToInsertAt(table, currCol, k);
                    String insert = new StringBuffer().append("<td ").append(colspanstr).append(" ></td>").toString();

                    // A running total past currCol means the located cell starts at or after this
                    // column, so the new cell goes before it. A total equal to currCol means the
                    // row ended exactly there, so the cell goes after it. A shorter row gets
                    // nothing.
                    if (_tmpColumnIndex > currCol)
                        insertBeforeStartWithoutTracking(modifier.getOperationManager(), htmlDoc, _tmpTDElement, insert);
                    else if (_tmpColumnIndex == currCol)
                        insertAfterEndWithoutTracking(modifier.getOperationManager(), htmlDoc, _tmpTDElement, insert);
                }
            }
        }

        for (int i=1; i<=numRows-iRowspan; i++){
            String insert = new StringBuffer().append("<tr><td ").append(colspanstr).append("></td></tr>").toString();
            // Each new row goes directly after tr, in front of any rows inserted before it.
            insertAfterEndWithoutTracking(modifier.getOperationManager(), htmlDoc, tr, insert);
        }
    }

    /**
     * Caps the rowspan at the number of requested rows and at the rows left in the table. For a
     * 5-row table with i 3, rowspan 4 and numRows 4, the result is 2.
     */
    private int updateRowSpan(int numRows, int iRowspan, Element table, int i) {
        if (iRowspan > (numRows)) // reduce the rowspan of this cell
            iRowspan = numRows;

        if (i+iRowspan > table.getElementCount()) // we went past the end of the # of rows in this table...
            iRowspan = table.getElementCount() - i; // adjust the rowspan variable

        return iRowspan;
    }

    private void splitRowsWithHeight(LorvoriaHTMLDocument htmlDoc, DocumentModifier modifier, Element tr, Element td, int numRows, int iRowspan, String colspanstr, Object oHeight) throws BadLocationException, IOException {
        String height = oHeight.toString().trim();
        String unit = parser.extractUnit(height);
        height = parser.extractValue(height, unit);
        // The height is parsed as a double and truncated, so "50.7px" becomes 50. A numRows of 0
        // throws ArithmeticException.
        int iHeight = (int)Double.parseDouble(height);
        int newHeight = iHeight / numRows;
        int remainder = iHeight % numRows;

        Element table = tr.getParentElement();
        for (int i=0; i<table.getElementCount(); i++){
            Element tmpTR = table.getElement(i);
            if (tmpTR.equals(tr)){
                // we update the rows following this one (the number of rows determined by the rowspan) and possibly need to add rows to the table
                int updateRows = iRowspan - 1;
                // Here the rowspan is capped only at numRows, with no check against the rows left
                // in the table.
                if (iRowspan > numRows) // reduce the rowspan of this cell
                    iRowspan = numRows;

                int currCol = spanManager.getCurrColNumber(tr, td);

                for (int k=i+1; k<i+1+updateRows && k<table.getElementCount(); k++){
                    locateElementToInsertAt(table, currCol, k);

                    // The remainder is spent first on cells in covered rows, then on new rows.
                    // Height 100 in 3 pieces with rowspan 1 gives two new rows of 34 and 33, and
                    // the original keeps 33.
                    String insert = new StringBuffer().append("<td ").append(colspanstr).append(" height=\"").append(remainder > 0 ? newHeight+1 : newHeight).append(unit).append("\"></td>").toString();
                    if (remainder > 0) remainder--;
                    if (_tmpColumnIndex > currCol)
                        insertBeforeStartWithoutTracking(modifier.getOperationManager(), htmlDoc, _tmpTDElement, insert);
                    else if (_tmpColumnIndex == currCol)
                        insertAfterEndWithoutTracking(modifier.getOperationManager(), htmlDoc, _tmpTDElement, insert);
                }
            }
        }

        for (int i=1; i<=numRows-iRowspan; i++){
            String insString;
            if (remainder > 0){
                insString = new StringBuffer().append("<tr><td ").append(colspanstr).append(" height=\"").append(newHeight+1).append(unit).append("\"></td></tr>").toString();
                remainder--;
            }
            else
                insString = new StringBuffer().append("<tr><td ").append(colspanstr).append(" height=\"").append(newHeight).append(unit).append("\"></td></tr>").toString();
            insertAfterEndWithoutTracking(modifier.getOperationManager(), htmlDoc, tr, insString);
        }

        // If any remainder is still left, the original cell takes the extra unit.
        if (remainder > 0) newHeight += 1;
        cellManager.setHeight(modifier, td, new StringBuffer().append(newHeight).append(unit).toString());
    }

    /**
     * Scratch results from locateElementToInsertAt: the running column total reached and the cell
     * where the walk stopped.
     */
    private int _tmpColumnIndex;
    private Element _tmpTDElement;

    /**
     * Walks row k from the left, adding colspans until the total passes currCol or the row ends; a
     * row with no cells leaves _tmpTDElement null.
     */
    private void locateElementToInsertAt(Element table, int currCol, int k) {
        Element tmpTR = table.getElement(k); // get the row
        _tmpColumnIndex = 0;
        _tmpTDElement = null;
        int _tempTDIndex = 0; // which column
        do
        {
            _tmpTDElement = tmpTR.getElement(_tempTDIndex);
            int colspan = spanManager.getColSpan(_tmpTDElement);
            _tmpColumnIndex += colspan;
            _tempTDIndex++;
        } while (_tmpColumnIndex <= currCol && (_tempTDIndex < tmpTR.getElementCount()));
    }

    private void insertBeforeStartWithoutTracking(OperationManager manager, LorvoriaHTMLDocument htmlDoc, Element td, String html) throws BadLocationException, IOException {
        // The length before the insert and the offset where the HTML lands are both read first.
        // They are passed to TableAction so that the insert is registered with the operation
        // manager outside change tracking.
        int docLengthBefore = htmlDoc.getLength();
        int startOffset = td.getStartOffset();
        htmlDoc.insertBeforeStart(td, html);
        TableAction.addInsertWithoutTracking(manager, htmlDoc, startOffset, docLengthBefore);
    }

    private void insertAfterEndWithoutTracking(OperationManager manager, LorvoriaHTMLDocument htmlDoc, Element td, String html) throws BadLocationException, IOException {
        int docLengthBefore = htmlDoc.getLength();
        // The insert position is the element's end offset, so the offset passed on is where the
        // new HTML begins.
        int startOffset = td.getEndOffset();
        htmlDoc.insertAfterEnd(td, html);
        TableAction.addInsertWithoutTracking(manager, htmlDoc, startOffset, docLengthBefore);
    }
}

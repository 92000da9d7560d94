/*
 * Deletes and inserts table rows, and tests whether a selection covers whole rows. Deletion runs
 * as a task passed to runOperation: for each row it lowers the rowspan of every cell crossing that
 * row, then removes the row element. Insertion builds an ElementTableModel of the caret's table,
 * adds the rows to the model and writes its HTML over the whole table. It then finds the new rows
 * again by offset and queues their range with the operation manager. Both paths turn a cell into a
 * row index through the model's find result.
 */
package com.lorvoria.editlive.java2.editor.al.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.editing.EditOperations;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.RowOperations;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.core.Task;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;

import static com.lorvoria.editlive.common.EditLiveUtils.findAncestor;
import static com.lorvoria.editlive.common.EditLiveUtils.getEnclosingCell;
import static com.lorvoria.editlive.common.EditLiveUtils.getTagOf;
import static com.lorvoria.editlive.common.EditLiveUtils.indexOfChild;
import static com.lorvoria.editlive.java2.editor.al.table.TableSpanUtils.getIntAttribute;
import static com.lorvoria.editlive.util.core.OperationRunner.runOperation;

/**
 * Operations related to inserting and deleting rows of tables.
 */
final class TableRowOps {

    /**
     * The class wide logger instance.
     */
    private static final Log log = LogFactory.getLog(TableRowOps.class);

    /**
     * Disable construction of this class.
     */
    private TableRowOps() {}

     /**
      * If every element is a cell, each distinct row holding them is deleted once, and its first
      * child is the cell used to locate it. Otherwise only the row around the first element is
      * deleted.
      */
     public static void deleteRows(final DocumentModifier modifier, final Collection<Element> elements, EditorPane2 tp){
        Task task = new Task() {
            @Override
            public void perform() {
                if(TableUtils.allAreTableCells(elements)){
                    // The rows come out of a HashSet, so they are deleted in no set order. Each
                    // deleteRow call builds a fresh model, so it sees the spans already lowered by
                    // earlier deletions.
                    Element[] rowElements = getRowElements(elements);
                    for (Element rowElement : rowElements) {
                        deleteRow(modifier, rowElement, rowElement.getElement(0));
                    }
                }else{
                    // An empty collection throws NoSuchElementException here.
                    Element iTemp = elements.iterator().next();
                    Element cellElement = getEnclosingCell(iTemp);
                    Element rowElement = findAncestor(Tag.TR, cellElement);
                    deleteRow(modifier, rowElement, cellElement);
                }
            }
        };
        runOperation(tp, modifier.getOperationManager(), modifier, task);
    }

    public static void insertRows(OperationManager operationManager, EditorPane textPane, EditorDocument htmlDoc, final EditOperations.InsertPosition vPos, final int numRows){

        log.trace("enter insertRow(JTextPane htmlPane, HTMLDocument htmlDoc, int vPos, int numRows)");

        // The caret offset is saved so it can be restored at the end, whatever the outcome.
        Element pElement = htmlDoc.getParagraphElement(textPane.getCaretPosition());
        int originalOffset = textPane.getCaretPosition();

        Element tdElement = getEnclosingCell(pElement);
        Element trElement = findAncestor(Tag.TR, tdElement);
        // setOuterHTML replaces the table's elements, so the original row is found again
        // afterwards through this offset, not through trElement.
        int oldStartOffset = trElement.getStartOffset();

        Tag checkTag = Tag.TABLE;
        Element currElem = pElement;
        // Climbs until the parent is a TABLE. currElem then ends as the table's direct child, or
        // as the root when the caret is in no table.
        while ((currElem.getParentElement() != null) && (getTagOf(currElem.getParentElement()) != checkTag)) {
            currElem = currElem.getParentElement();
        }

        // With no table ancestor nothing is inserted, but the caret is still reset.
        if ((currElem.getParentElement() != null)) {
            Element updateElem = tdElement;
            Element tableElement = currElem.getParentElement();
            if (updateElem.getParentElement() != null) {
                ElementTableModel model = new ElementTableModel(tableElement);

                // The row index is the y of the grid position the model reports for the cell, so
                // it counts spanned rows.
                int thisRow = getRowIndex(model, updateElem);

                if (vPos == EditOperations.InsertPosition.BELOW) {
                    // Every call uses the same index thisRow, repeated numRows times.
                    for (int i = 0; i < numRows; i++) {
                        model.insertRowBelow(thisRow);
                    }
                } else {
                    //we're inserting above
                    for (int i = 0; i < numRows; i++) {
                        model.insertRowAbove(thisRow);
                    }
                }
                try {
                    htmlDoc.setOuterHTML(tableElement, model.toHtml());
                    // When rows go above, the inserted rows now begin at oldStartOffset. So trElem
                    // is the first new row and the original row sits numRows further on.
                    Element curElem = htmlDoc.getParagraphElement(oldStartOffset);
                    Element trElem = findAncestor(Tag.TR, curElem);
                    Element tableElem = findAncestor(Tag.TABLE, trElem);
                    int rowIndex = indexOfChild(trElem);
                    // Below, with the row at index 2 and 3 rows added, the new rows are 3 to 5, so
                    // the range runs from the end of row 2 to the end of row 5. Above, the new
                    // rows are 2 to 4 and the original row is 5, so the range runs from the start
                    // of row 2 to the start of row 5.
                    Element newTrElem = tableElem.getElement(rowIndex+numRows);
                    int startOffset;
                    int endOffset;
                    if (vPos == EditOperations.InsertPosition.BELOW) {
                        startOffset = trElem.getEndOffset();
                        endOffset = newTrElem.getEndOffset();
                    } else {
                        startOffset = trElem.getStartOffset();
                        endOffset = newTrElem.getStartOffset();
                    }
                    ((RowOperations) operationManager).queueRowInsert(htmlDoc, startOffset, endOffset);
                } catch (Exception e) {log.error("Unable to insert row", e);}
            }
        }
        // Restores the saved number, not a tracked position.
        textPane.setCaretPosition(originalOffset);
    }

    /**
     * Returns true only if the selected elements make up one or more whole rows.
     * @return True only if the selected elements make up one or more whole rows.
     */    
    public static boolean isFullRowSelection(final Collection<Element> selectedElements){

        // An empty selection is never a full row.
        if (selectedElements.isEmpty()){
            return false;
        }

        // If the rows of the selection hold a different number of cells than are selected
        // then this must be a partial selection, so return false.
        Element[] rowElements = getRowElements(selectedElements);
        // Adds up every child element of each distinct row. For two rows of 3 cells, 6 selected
        // cells give true and 5 give false.
        int cellCount = 0;
        for (Element rowElement : rowElements) {
            cellCount += rowElement.getElementCount();
        }

        // No row found means no selected element has a TR ancestor.
        if(rowElements.length == 0 || selectedElements.size() != cellCount){
            return false;
        }

        return true;
    }

    /**
     * Collects each distinct TR ancestor once, and skips elements that have none.
     */
    private static Element[] getRowElements(final Collection<Element> selectedElements){
        Set<Element> rowElements = new HashSet<Element>();

        for (Element selectedElement : selectedElements) {
            Element rowElement = findAncestor(Tag.TR, selectedElement);

            if(rowElement != null){
                rowElements.add(rowElement);
            }
        }

        return rowElements.toArray(new Element[rowElements.size()]);
    }

    private static int getRowIndex(LorvoriaTableModel<Element> model, Element tdElem) {
        return model.find(tdElem).y;
    }

/**
     * Delete a single row from a selected element.
     * @param tablePart The row to delete.
     * @param rowElement A cell of the row.
     */
    private static void deleteRow(final DocumentModifier modifier, final Element tablePart, Element rowElement) {
        if (tablePart != null) {
            Element tableElement = tablePart.getParentElement();
            ElementTableModel model = new ElementTableModel(tableElement);

            // The model is built before removal, so the index matches the table as it stands.
            int thisRow = getRowIndex(model, rowElement);

            // The model's cells for this row include cells from earlier rows whose rowspan reaches
            // into it, and each of those must lose one row.
            List<Element> cells = TableCellHelper.getRowCells(model, thisRow);
            Set<Element> seenCells = new HashSet<Element>();
            for (Element cellElem : cells) {
                // The model can hold null slots, and these are skipped. A cell spanning several
                // columns appears once per column and is handled only once.
                if (cellElem != null && seenCells.add(cellElem)) {
                    AttributeSet atts = cellElem.getAttributes();
                    if (atts.isDefined(HTML.Attribute.ROWSPAN)) {
                        try {
                            int rowSpan = getIntAttribute(cellElem, HTML.Attribute.ROWSPAN);
                            // A rowspan of 3 becomes 2. A rowspan of 2 becomes 1, and
                            // setSpanAttribute then removes the attribute, since it only writes
                            // spans above 1.
                            rowSpan--;
                            TableSpanUtils.setSpanAttribute(modifier, cellElem, HTML.Attribute.ROWSPAN, rowSpan);
                        } catch (NumberFormatException nfe) {
                            // The cell is left as it is and the loop goes on to the next cell.
                            log.error("Unable to parse rowspan value while deleting a row", nfe);
                        }
                    }
                }
            }
            
            try {
                // The spans are adjusted before the row goes. If removal fails, the lowered spans
                // stay lowered and only the error is logged.
                modifier.remove(tablePart);
            } catch (BadLocationException ble) {
                log.error("Could not remove table row.", ble);
            }
        }
    }
}

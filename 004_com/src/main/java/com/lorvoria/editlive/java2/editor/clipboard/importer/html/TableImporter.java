package com.lorvoria.editlive.java2.editor.clipboard.importer.html;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.awt.Rectangle;
import java.io.StringReader;
import java.util.HashSet;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Tries to import pasted data into a table. If the pasted data is a table and the caret is inside a table, the
 * pasted table either replaces the selected cells or is inserted below the caret's row or after its column.
 * Otherwise a {@link TablesCannotMergeException} is thrown.
 */
public class TableImporter {
    
    /** Logger. */
    private static final Log log = LogFactory.getLog(TableImporter.class);
    
    /** The entry point into all the editor functionality. */
    private final EditorCommandHandler edCommand;
    
    /**
     * Constructor.
     * 
     * @param edCommand The entry point into all the editor functionality.
     */
    public TableImporter(EditorCommandHandler edCommand) {
        this.edCommand = edCommand;
    }
    
    /**
     * Test to see if we can paste a table into the component.
     * 
     * @param comp The component the text was dropped into.
     * @param pastingWholeTable True if the operation cut or copied a whole table, false otherwise.
     * @return True if the component is inside a table and, when pasting a whole table, not exactly one cell is
     *         selected; false otherwise.
     */
    private boolean shouldInsertIntoTable(HTMLPane comp, boolean pastingWholeTable) {
        // Pasting a whole table while exactly one cell is selected returns false, so importTable
        // throws and the paste falls back to the normal path.
        boolean shouldInsertIntoTable = 
            comp != null && TableAction.isTable((HTMLDocument)comp.getDocument(), comp.getCaretPosition());
        return pastingWholeTable && shouldInsertIntoTable 
            ? !isOnlyOneCellSelected(comp.getECaret()) 
            : shouldInsertIntoTable;
    }

    /**
     * Pastes the table contained in the given data into the table that the component's caret is in.
     * 
     * @param comp The component the document data was dropped into. 
     * @param origData The HTML data containing the table to paste.
     * @param isTableSelection True if the whole table was selected when it was cut or copied, false otherwise.
     */
    public void importTable(HTMLPane comp, String origData, boolean isTableSelection) {

        if (shouldInsertIntoTable(comp, isTableSelection)) {
        
            ElementTableModel pasteModel = null;
            
            try {
                
                String data = new Filter(edCommand).filterHTMLStringOnly(origData);
                
                LorvoriaEditorKit htmlKit = new LorvoriaEditorKit(edCommand, null);
                LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument)htmlKit.createDefaultDocument();
                // The fragment is wrapped in a full html/body skeleton so the parsed document has
                // a body element whose direct children can be inspected below.
                StringReader r = new StringReader("<html><head></head><body>" + data + "</body></html>");
                htmlKit.read(r, htmlDoc, 0);
                
                // Will be the <html> element.
                Element htmlEl = htmlDoc.getDefaultRootElement();
                // Only a body holding exactly one table, or an implied paragraph followed by one
                // table, yields a model; any other content leaves pasteModel null.
                Element body = ElementUtils.getElementByTag(HTML.Tag.BODY, htmlEl);
                
                // Figure out what's on the clipboard: if it's a table, pasteModel will be a model of it, 
                // if it isn't, pasteModel stays null. 
                if (body.getElementCount() == 1 && ElementUtils.getTag(body.getElement(0)) == HTML.Tag.TABLE) {
                    pasteModel = new ElementTableModel(body.getElement(0));
                } else if (body.getElementCount() == 2 && ElementUtils.getTag(body.getElement(0)) == HTML.Tag.IMPLIED
                        && ElementUtils.getTag(body.getElement(1)) == HTML.Tag.TABLE) {
                    
                    // An implied paragraph precedes the table.
                    pasteModel = new ElementTableModel(body.getElement(1));
                }
            } catch (Exception e) {
                log.debug("Failed to build model from data.", e);
                // Any parsing or model failure is reported as a merge failure, so the caller can
                // paste the data some other way.
                throw new TablesCannotMergeException();
            }
            
            if (pasteModel == null) {
                log.debug("Not a table, pasting normally.");
                // The exception is the signal for the caller to paste the data normally instead of
                // merging.
                throw new TablesCannotMergeException();
            }
        
            LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) comp.getDocument();
            
            // The caret is known to be inside a table here because shouldInsertIntoTable returned
            // true.
            Element table = doc.getParagraphElement(comp.getCaretPosition());
            table = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, table);

            // Create a model for the element we want to insert into.
            ElementTableModel model = new ElementTableModel(table);

            // Find the reference to the location of the element we want to insert into.
            Element cell = doc.getParagraphElement(comp.getCaretPosition());
            cell = ElementUtils.getTableCellAncestor(cell);
            // In the returned rectangle, x is the column index and y is the row index.
            Rectangle foundCell = model.find(cell);
            int refRowIndex = (int)foundCell.getY();
            int refColIndex = (int)foundCell.getX();
            
            ECaret caret = (ECaret)comp.getCaret();
            
            // tableElementsSelected stores the cells it finds on the caret, so getSelectedCells on
            // the next line returns them; short-circuiting skips that call in cell mode.
            if (caret.isTableCellMode() || tableElementsSelected(caret)) {
                model.replace(pasteModel, caret.getSelectedCells());
            } else {
                // The row check comes first, so a 1x1 table goes below the row rather than after
                // the column.
                if (pasteModel.getDisplayRows() == 1) {
                    attemptPasteBelowRow(model, pasteModel, refRowIndex);
                } else if (pasteModel.getDisplayColumns() == 1) {
                    model.pasteAfterColumn(pasteModel, refColIndex);
                } else {
                    attemptPasteBelowRow(model, pasteModel, refRowIndex);
                }        
            }

            // A failure here is only logged: the table stays as it was and no exception reaches
            // the caller, so no fallback paste happens.
            try {
                String html = model.serialize();
                doc.setOuterHTML(table, html);
            } catch (Exception e) {
                log.error("Failed to paste into table.", e);
            }
            // Without this return, a completed merge would fall through to the throw below.
            return;
        }

        throw new TablesCannotMergeException();
    }

    /**
     * Pasting below a row needs equal display column counts; for example, a 3-column table pasted
     * into a 4-column table throws.
     */
    private void attemptPasteBelowRow(ElementTableModel model, ElementTableModel pasteModel, int refRowIndex) {
        if (checkTablesCanMerge(model, pasteModel)) {
            model.pasteBelowRow(pasteModel, refRowIndex);
        } else {
            throw new TablesCannotMergeException();
        }
    }

    private boolean checkTablesCanMerge(LorvoriaTableModel model, LorvoriaTableModel pasteModel) {
        return pasteModel.getDisplayColumns() == model.getDisplayColumns();
    }
    
    /**
     * Side effect: a non-empty result replaces the caret's selected cells.
     */
    private boolean tableElementsSelected(ECaret caret) {
        HashSet<Element> cellList = caret.getSelectedCellsFromSelectedElements();
        if (!cellList.isEmpty()) {
            caret.setSelectedCells(cellList);
            return true;
        } else {
            return false;
        }
    }

    
    private boolean isOnlyOneCellSelected(ECaret caret) {
        HashSet<Element> cells = caret.getSelectedCellsFromSelectedElements();
        return cells.size() == 1;    
    }
}

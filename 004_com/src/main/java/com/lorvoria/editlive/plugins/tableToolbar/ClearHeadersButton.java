package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.tableToolbar.helper.CSVHelper;
import com.lorvoria.editlive.view.selection.SelectionManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Reverses the action of {@link ApplyHeadersButton}
 */
public class ClearHeadersButton implements EventListener {


    private final JTextPane htmlPane;
    private final DocumentModifier documentModifier;
    private final SelectionManager selectionManager;
    private final TableManager tableManager;
    private final EventBroadcaster broadcaster;

    public ClearHeadersButton(JTextPane htmlPane,
                              EventBroadcaster broadcaster,
                              TableManager tableManager,
                              SelectionManager selectionManager,
                              DocumentModifier documentModifier) {
        this.htmlPane = htmlPane;
        this.selectionManager = selectionManager;
        this.documentModifier = documentModifier;
        this.broadcaster = broadcaster;
        this.tableManager = tableManager;
        // The plugin never stores this object, so this registration is the only way events reach
        // it.
        this.broadcaster.registerBeanEditorListener(this);
    }

    public void raiseEvent(TextEvent event) {
        if (event.isRaiseEventAction("clearCellHeaders")) {
            event.setHandled(true);
            // Each cell at the cursor is cleared on its own; a selection with no cells changes
            // nothing but still refocuses the pane and broadcasts.
            for (Object allApplicableCell : selectionManager.getCellsAtCursor()) {
                Element curCell = (Element) allApplicableCell;
                removeHeadersFromCell(curCell);
            }
            htmlPane.requestFocus();
            // Sent once, after every selected cell has been updated.
            broadcaster.broadcastSimpleEvent(337);
        }
    }

    /**
     * Removes a cell's id and the headers which point to it.
     *
     * @param cell the cell from which to remove id and headers
     */
    void removeHeadersFromCell(Element cell) {
        // The id is read in the call below, so this must run before removeIdAndHeadersFromCell
        // strips it. A cell without an id cannot be referenced, so the table scan is skipped.
        if (cell.getAttributes().isDefined(HTML.Attribute.ID)) {
            checkIfOtherCellsReferToHeaderCellIdAndRemoveThem(cell);
        }
        removeIdAndHeadersFromCell(cell);
    }

    /**
     * Remove id and headers attributes from cell
     *
     * @param cell the cell from which to remove the attributes
     */
    void removeIdAndHeadersFromCell(Element cell) {
        List remove = new LinkedList();
        remove.add(HTML.Attribute.ID);
        remove.add("headers");
        // The attribute set is empty, so nothing is added; only the listed keys are removed.
        documentModifier.setElementAttributes(cell, new SimpleAttributeSet(), remove);
    }

    /**
     * Checks if any table cells refer to this table cell in their (headers attribute) and
     * remove the reference from their headers attribute.
     *
     * @param headerCell the cell to check for references
     */
    void checkIfOtherCellsReferToHeaderCellIdAndRemoveThem(Element headerCell) {
        // Every display position of the table is visited, including the header cell itself.
        // Positions with no element are skipped.
        String headerCellId = (String) headerCell.getAttributes().getAttribute(HTML.Attribute.ID);
        LorvoriaTableModel model = tableManager.getTableModel(headerCell);
        for (int i = 0; i < model.getDisplayRows(); i++) {
            for (int j = 0; j < model.getDisplayColumns(); j++) {
                Element cell = model.getElement(i, j);
                if ((cell != null) && (cell.getAttributes().isDefined("headers"))) {
                    removeApplicableDataCellHeaders(headerCellId, cell);
                }
            }
        }
    }

    /**
     * Removes header reference (headerCellId) from a "data" cell
     *
     * @param headerCellId the header reference to remove (ie the header table cell id that is in the headers list)
     * @param cell         the cell from which the reference should be removed
     */
    void removeApplicableDataCellHeaders(String headerCellId, Element cell) {
        // A value of "h1,h2" becomes the list [h1, h2]; the split does no trimming around commas.
        String[] headersAttribute = ((String) cell.getAttributes().
                getAttribute("headers")).split(",");
        List headersList = Arrays.asList(headersAttribute);
        String newHeaders = CSVHelper.csvListRemove(headerCellId, headersList);
        updateDataCellHeaderAttribute(cell, newHeaders);
    }

    /**
     * Update a data cell headers attribute
     *
     * @param cell      the cell for which the header attribute should be updated
     * @param newHeader the new value of the header attribute
     */
    void updateDataCellHeaderAttribute(Element cell, String newHeader) {
        MutableAttributeSet attribs = new SimpleAttributeSet();
        // When no references remain, no new value is added, so the cell is left without a headers
        // attribute rather than an empty one.
        if (!"".equals(newHeader)) {
            attribs.addAttribute("headers", newHeader);
        }
        documentModifier.setElementAttributes(cell, attribs, Collections.singleton("headers"));
    }
}

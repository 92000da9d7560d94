/*
 * Binds the generic table-sizing button to the percentage-sizing event. When that event fires
 * inside a table, it converts the table's cells to percentage widths through the bean's table
 * manager.
 */
package com.lorvoria.editlive.plugins.tableToolbar.button;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.selection.SelectionManager;

import javax.swing.JTextPane;
import javax.swing.text.Element;

public class PercentageTableSizingButton extends TableSizingButton  {

    /**
     * The short form takes the document modifier, selection manager and table manager from the
     * bean, and fixes the event name to the percentage constant.
     */
    public PercentageTableSizingButton(ELJBean bean, JTextPane htmlPane) {
        super(bean, htmlPane, bean.getDocumentModifier(), PERCENTAGE_TABLE_SIZING, bean.getSelectionManager(), bean.getTableManager());
    }
    public PercentageTableSizingButton(ELJBean bean, JTextPane htmlPane, DocumentModifier documentModifier, String sizingEvent, SelectionManager manager, TableManager tableManager) {
        super(bean, htmlPane, documentModifier, sizingEvent, manager, tableManager);
    }

    protected void handleSizingEvent(Element table) {
        bean.getTableManager().convertCellsToPercentage(table);
    }
}

/*
 * Table toolbar action bound to the "percentageTableSizing" event name. When that event arrives
 * with the selection inside a table, it has the table manager convert that table's cells to
 * percentage sizes.
 */
package com.lorvoria.editlive.plugins.tableToolbar.tableSizing;

import com.lorvoria.editlive.ELJBean;

import javax.swing.JTextPane;
import javax.swing.text.Element;

public final class PercentageTableSizingAction extends TableToolbarAction
{
    public PercentageTableSizingAction(ELJBean bean, JTextPane textPane) {
        super(bean, textPane, "percentageTableSizing", bean.getSelectionManager(), bean.getTableManager());
        bean.getDocumentModifier();
    }

    @Override
    protected final void applyToTable(Element tableElement) {
        bean.getTableManager().convertCellsToPercentage(tableElement);
    }
}

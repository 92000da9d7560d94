/*
 * Enables a toolbar filter only when the selection starts inside a table cell. The selection
 * manager gives the element at the start of the selection, and the table manager gives that
 * element's table-cell ancestor.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.selection.SelectionManager;

import javax.swing.text.Element;

public final class TableCellEnabledFilter
        extends GenericEnabledFilter
{
    private final TableManager tableManager;
    private final SelectionManager selectionManager;

    public TableCellEnabledFilter(SelectionManager selectionManager,
                                  TableManager tableManager)
    {
        super(12, 11, false);
        this.selectionManager = selectionManager;
        this.tableManager = tableManager;

        Element beginningElement = this.selectionManager.getElementAtBeginningOfSelection();
        Element tableCellAncestor = this.tableManager.getTableCellAncestor(beginningElement);
        // The enabled state is computed once, here. Nothing in this class recomputes it when the
        // selection later moves.
        this.setEnabled(tableCellAncestor != null);
    }

}

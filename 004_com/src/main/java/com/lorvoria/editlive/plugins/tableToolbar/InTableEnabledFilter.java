/*
 * Enables an action while the element at the start of the selection has a table cell ancestor.
 * That check runs once, at construction; after that the generic filter's event codes switch the
 * filter.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.selection.SelectionManager;

import javax.swing.text.Element;

/**
 * Enables actions only when the start of the selection is inside a table cell.
 */
public class InTableEnabledFilter extends GenericEnabledFilter {
    private final TableManager manager;
    private final SelectionManager selectionManager;

    public InTableEnabledFilter(SelectionManager manager, TableManager helper) {
        super(12, 11, false);
        this.selectionManager = manager;
        this.manager = helper;
        // Without this call the filter would keep the false initial state passed to super, even
        // when built with the caret already inside a cell.
        this.setEnabled(determineInitialStatus());
    }

    protected boolean determineInitialStatus() {
        Element element = selectionManager.getElementAtBeginningOfSelection();
        Element tableCellAncestor = manager.getTableCellAncestor(element);
        return (tableCellAncestor != null);
    }
}

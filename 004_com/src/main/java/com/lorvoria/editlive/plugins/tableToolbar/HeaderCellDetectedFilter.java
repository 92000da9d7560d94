/*
 * Gates an action on the cells at the cursor. A request to enable is honoured only when at least
 * one of those cells carries a headers or id attribute. A request to disable passes straight
 * through to the generic filter.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.view.selection.SelectionManager;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Enables actions only when a cell at the cursor has a headers or id attribute.
 */
public class HeaderCellDetectedFilter extends GenericEnabledFilter {
    private final SelectionManager selectionManager;

    public HeaderCellDetectedFilter(SelectionManager manager) {
        super(12, 11, true);
        this.selectionManager = manager;
    }

    /**
     * Cells are inspected only on an enable request. With an empty cell collection the loop never
     * runs, so the filter ends up disabled.
     */
    public void setEnabled(boolean isEnabled) {
        if (isEnabled) {
            Collection cells = selectionManager.getCellsAtCursor();
            isEnabled = false;
            Iterator iterator = cells.iterator();
            for (; iterator.hasNext();) {
                Element cell = (Element) iterator.next();
                if (cell.getAttributes().isDefined("headers") ||
                        cell.getAttributes().isDefined(HTML.Attribute.ID)) {
                    isEnabled = true;
                    break;
                }
            }
        }
        super.setEnabled(isEnabled);
    }

    /**
     * Any two instances compare equal, whatever their enabled state.
     */
    public boolean equals(Object obj) {
        return (obj != null && obj instanceof HeaderCellDetectedFilter);
    }
}

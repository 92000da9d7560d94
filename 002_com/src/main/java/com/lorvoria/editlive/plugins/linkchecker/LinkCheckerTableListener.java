/*
 * Responds to edits in the link checker table by updating the affected link or the panel's state,
 * depending on which column changed, and then refreshing the panel summary. Only the event's first
 * row is read, so an event covering several rows acts on just one of them.
 */
package com.lorvoria.editlive.plugins.linkchecker;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Reacts to changes in the link checker table model.
 */
final class LinkCheckerTableListener implements TableModelListener {

    private final LinkCheckerPanel checker;

    LinkCheckerTableListener(LinkCheckerPanel checker) {
        this.checker = checker;
    }

    @Override
    public final void tableChanged(TableModelEvent event) {
        LinkTableModel linkTableModel = (LinkTableModel) event.getSource();
        // A whole-table event reports column -1 (TableModelEvent.ALL_COLUMNS) and falls to the
        // default branch, so it changes no link but still refreshes the summary.
        int column = event.getColumn();
        int row = event.getFirstRow();

        Link link;
        switch (column) {
            case 0:
                link = linkTableModel.getRow(row);
                // The link gets the opposite of the cell's current boolean value.
                link.setChecked(!((Boolean) linkTableModel.getValueAt(row, column)).booleanValue());
                break;
            case 1:
                checker.getSelectedRows().add(linkTableModel.getRow(row));
                break;
            case 2:
                link = linkTableModel.getRow(row);
                // For column 2, a link with state 0 marks every row; any other state clears all
                // marks.
                if (link.getState() == 0) {
                    linkTableModel.markAll();
                } else {
                    linkTableModel.clearMarks();
                }
                break;
            default:
                break;
        }
        // This runs after every event, including columns that have no case.
        checker.updateSummary();
        if (linkTableModel.getCount() == 0) {
            checker.getEmptyLabel().setVisible(false);
        }
    }
}

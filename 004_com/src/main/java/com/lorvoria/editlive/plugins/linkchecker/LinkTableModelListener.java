/*
 * Reacts to LinkTableModel cell events. It flips a link's ignored flag, sends an edited URL to the
 * dialog's link checker, or adjusts the unchecked count. It then refreshes the dialog status
 * message and hides the pending icon once no links remain unchecked.
 */
package com.lorvoria.editlive.plugins.linkchecker;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class LinkTableModelListener implements TableModelListener {

    private final LinkCheckerDialog _linkCheckerDialog;

    LinkTableModelListener(LinkCheckerDialog linkCheckerDialog) {
        _linkCheckerDialog = linkCheckerDialog;
    }

    public void tableChanged(TableModelEvent e) {
        LinkTableModel model = (LinkTableModel) e.getSource();
        int col = e.getColumn();
        int row = e.getFirstRow();

        // Whole-table events carry column -1 and match no case, so only the status message and the
        // icon are updated.
        switch (col) {
        case LinkTableModel.IGNORE:
            // Sets ignored to the opposite of the value getValueAt reports for this cell.
            model.getLinkForRow(row).setIgnored(!((Boolean) model.getValueAt(row, col)).booleanValue());
            break;
        case LinkTableModel.URL:
            _linkCheckerDialog.getLinkChecker().changeLink(model.getLinkForRow(row));
            break;
        case LinkTableModel.STATUS:
            
            Link l = model.getLinkForRow(row);
            // status 0 means the link has not been checked yet
            if (l.getStatus() == Link.NOT_CHECKED) { 
                    model.incrementUncheckedLinks();
            } else {
                 model.decrementUncheckedLinks();
            }
            break;
        }
        _linkCheckerDialog.setStatusMessage();
       
        if (model.getUncheckedLinks() == 0) {
            _linkCheckerDialog.getPendingIcon().setVisible(false);
          
        }       
    }

}

/*
 * Base class for table toolbar actions that listen on the bean's event broadcaster.
 * registerListener must be called before any events arrive. raiseEvent keeps only events carrying
 * this action's name, finds the table around the start of the selection, and passes that table to
 * the subclass's applyToTable.
 */
package com.lorvoria.editlive.plugins.tableToolbar.tableSizing;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.selection.SelectionManager;

import javax.swing.JTextPane;
import javax.swing.text.Element;

public abstract class TableToolbarAction implements EventListener
{
    protected final ELJBean bean;
    private JTextPane textPane;
    private String actionName;
    private final SelectionManager selectionManager;
    private final TableManager tableManager;


    public TableToolbarAction(ELJBean bean, JTextPane textPane, String actionName, SelectionManager selectionManager, TableManager tableManager)
    {
        this.bean = bean;
        this.textPane = textPane;
        this.actionName = actionName;
        this.selectionManager = selectionManager;
        this.tableManager = tableManager;
    }

    public final void registerListener()
    {
        bean.getEventBroadcaster().registerBeanEditorListener(this);
    }

    @Override
    public void raiseEvent(TextEvent tEvt)
    {
        // Events for other action names, or fired while the selection is outside any table, are
        // neither applied nor marked handled.
        if (tEvt.isRaiseEventAction(actionName))
        {
            Element beginning = selectionManager.getElementAtBeginningOfSelection();
            Element tableEl = tableManager.getTableAncestor(beginning);
            if (tableEl != null)
            {
                applyToTable(tableEl);
                // A null text pane is accepted; the focus step is then skipped, but the event is
                // still marked handled.
                if (textPane != null) {
                    textPane.requestFocus();
                }
                tEvt.setHandled(true);
            }
        }
    }

    /**
     * raiseEvent calls this only with a non-null table element found from the start of the
     * selection.
     */
    protected abstract void applyToTable(Element tableElement);

}

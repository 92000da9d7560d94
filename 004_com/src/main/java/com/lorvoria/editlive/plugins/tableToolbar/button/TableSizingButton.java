/*
 * Base class for the table-sizing buttons. Once init registers it with the bean's event
 * broadcaster, each raised event is checked against the button's own event name. On a match it
 * finds the table that encloses the start of the selection and has the subclass resize it. It then
 * returns focus to the editor pane, if there is one, and marks the event handled.
 */
package com.lorvoria.editlive.plugins.tableToolbar.button;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.selection.SelectionManager;

import javax.swing.JTextPane;
import javax.swing.text.Element;

public abstract class TableSizingButton implements EventListener {

    protected final ELJBean bean;

    protected boolean initialized;

    /**
     * Used to set focus back to the htmlPane after sizing; may be null.
     */
    protected final JTextPane htmlPane;

    protected final DocumentModifier documentModifier;

    String sizingEvent;

    public static final String PERCENTAGE_TABLE_SIZING = "percentageTableSizing";
    public static final String PIXEL_TABLE_SIZING = "pixelTableSizing";
    private final SelectionManager selectionManager;
    private final TableManager tableManager;

    public TableSizingButton(ELJBean bean, JTextPane htmlPane, DocumentModifier documentModifier, String sizingEvent, SelectionManager manager, TableManager tableManager) {
        this.bean = bean;
        this.htmlPane = htmlPane;
        this.documentModifier = documentModifier;
        this.sizingEvent = sizingEvent;
        this.selectionManager = manager;
        this.tableManager = tableManager;
    }

    /**
     * Must be called before the button reacts to anything, because construction alone does not
     * register the listener.
     */
    public void init() {
        bean.getEventBroadcaster().registerBeanEditorListener(this);
        initialized = true;
    }

    public void raiseEvent(TextEvent event) {
        if (event.isRaiseEventAction(sizingEvent)) {
            Element table = getTable();
            // When getTableAncestor returns null nothing happens and the event stays unhandled,
            // which leaves it for other listeners.
            if (table != null) {
                handleSizingEvent(table);
                if(htmlPane != null) {
                    htmlPane.requestFocus();
                }
                event.setHandled(true);
            }
        }
    }

    protected abstract void handleSizingEvent(Element table);

    /**
     * Only the element at the selection's start is used, so a selection that begins inside a table
     * resolves to that table wherever it ends.
     */
    protected Element getTable() {
        Element dotElement = selectionManager.getElementAtBeginningOfSelection();
        return tableManager.getTableAncestor(dotElement);
    }
}

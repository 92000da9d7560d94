package com.lorvoria.editlive.java2.editor.ui.toolbar.combobox;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Combo model that reads everything from the action's sub-items. The selection is not stored here;
 * it is whichever sub-item reports itself selected.
 */
public class LorvoriaActionComboBoxModel implements ComboBoxModel, PropertyChangeListener {

    private final LorvoriaAction _action;
    private final List _listeners;

    public LorvoriaActionComboBoxModel(LorvoriaAction action) {
        _listeners = new ArrayList();
        _action = action;
        // The action keeps a reference to this model, so changes to the action's selection or
        // sub-items reach the model as reloads.
        _action.addPropertyChangeListener(this);
    }

    public void reloadItems() {
        // The range covers indices 0 to getSize(), so listeners refresh the whole list rather than
        // individual rows.
        ListDataEvent contentsChangedEvent = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize());
        // Iterates over a copy, so a listener that adds or removes listeners during notification
        // does not change the list being walked.
        List listeners = new ArrayList(_listeners);
        for (Object o : listeners) {
            ListDataListener l = (ListDataListener)o;
            l.contentsChanged(contentsChangedEvent);
        }
    }

    /** @see javax.swing.ComboBoxModel#getSelectedItem() */
    public Object getSelectedItem() {
        List items = _action.getSubItems();
        for (Object o : items) {
            LorvoriaAction item = (LorvoriaAction)o;
            // Null entries are skipped and the first selected sub-item wins; returns null when
            // none is selected.
            if (item != null && item.isSelected()) return item;
        }
        return null;
    }

    /** @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object) */
    public void setSelectedItem(Object anItem) {
        // Selecting an item fires that item's action directly; the model keeps no selection of its own.
        if (anItem != null) {
            ((ActionListener)anItem).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
        }
    }

    protected List getSubItems() {
        return _action.getSubItems();
    }

    /** @see javax.swing.ListModel#getSize() */
    public int getSize() {
        return _action.getSubItems().size();
    }

    /** @see javax.swing.ListModel#getElementAt(int) */
    public Object getElementAt(int index) {
        List subItems = _action.getSubItems();
        return subItems.get(index);
    }

    /**
     * Instructs the model to register a given listener object as being interested
     * in receiving particular event behaviors.  It is usually expected that the
     * model will maintain a reference to this listener object.
     */
    public void addListDataListener(ListDataListener l) {
        synchronized (_listeners) {
            _listeners.add(l);
        }
    }

    /**
     * Instructs the model to deregister the specified listener, allowing a
     * match-and-clear operation to be performed, removing the reference to the
     * listener.
     */
    public void removeListDataListener(ListDataListener l) {
        synchronized (_listeners) {
            _listeners.remove(l);
        }
    }

    /**
     * Reloads the items when the action's sub-items or selection change.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Only these two property names trigger a reload; other action property changes are
        // ignored.
        if (evt.getPropertyName().equals("selected") || evt.getPropertyName().equals("subitems")) reloadItems();
    }

}

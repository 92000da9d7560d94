/*
 * Adapts one action's sub-items into a Swing combo box model. The list contents and the selection
 * are read live from the action on every call, and nothing is cached. The constructor registers
 * the model as a property listener on the action, so a "selected" or "subitems" change reaches
 * every registered list listener as a contents-changed event. Choosing an item does not store it:
 * it fires that item's actionPerformed, and the selection then follows whichever sub-item reports
 * itself selected.
 */
package com.lorvoria.editlive.java2.editor.styles.combo;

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

final public class ActionComboBoxModel implements PropertyChangeListener, ComboBoxModel {
    private final LorvoriaAction action;

    /**
     * Add and remove synchronize on this list's own monitor.
     */
    private final List<ListDataListener> listeners = new ArrayList<ListDataListener>(1);

    public ActionComboBoxModel(LorvoriaAction action) {
        this.action = action;
        this.action.addPropertyChangeListener(this);
    }

    public final void fireContentsChanged() {
        final ListDataEvent listDataEvent = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize());
        // Iterates a copy, so a listener that adds or removes listeners during notification does
        // not disturb the loop.
        for (ListDataListener listener : new ArrayList<ListDataListener>(listeners)) listener.contentsChanged(listDataEvent);
    }

    public final Object getSelectedItem() {
        // Null entries are skipped and the first selected item wins; e.g. with items [a, b
        // (selected), c (selected)] it returns b, and with none selected it returns null.
        for (LorvoriaAction item : action.getSubItems()) if (item != null && item.isSelected()) return item;
        return null;
    }

    public final void setSelectedItem(Object o) {
        // Every item passed in must be an ActionListener or the cast fails; a null, which is how
        // Swing clears a selection, is simply ignored.
        if (o != null) ((ActionListener)o).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
    }

    public final int getSize() {
        return action.getSubItems().size();
    }

    public final void addListDataListener(ListDataListener listDataListener) {
        synchronized(listeners) {
            listeners.add(listDataListener);
        }
    }

    public final void removeListDataListener(ListDataListener listDataListener) {
        synchronized(listeners) {
            listeners.remove(listDataListener);
        }
    }

    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if (propertyChangeEvent.getPropertyName().equals("selected") || propertyChangeEvent.getPropertyName().equals ("subitems")) {
            fireContentsChanged();     
        }
    }

    public final Object getElementAt(int i) {
        return action.getSubItems().get(i);
    }
}

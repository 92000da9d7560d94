/*
 * Lets one object act as both a list's data model and its selection model, with every element an
 * Option whose own selected flag answers the selection queries. The interval setters do not change
 * any Option. They only tell the registered listeners that the whole list may have changed, so
 * each listener re-reads the flags. Anchor, lead and the adjusting flag are not stored.
 */
package com.lorvoria.editlive.java2.editor.formdialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.html.Option;

/**
 * A list model plus ListSelectionModel for the options of a SELECT element.
 * The selection state is read from the options themselves.
 */
public final class OptionListSelectionModel extends DefaultListModel implements ListSelectionModel {

    /**
     * Starts as SINGLE_SELECTION. It is stored and returned, but no method here consults it.
     */
    private int selectionMode;
    private final List<ListSelectionListener> listeners;


    public OptionListSelectionModel() {

        selectionMode = ListSelectionModel.SINGLE_SELECTION;
        listeners = new ArrayList<ListSelectionListener>();
    }


    /**
     * Anchor and lead are derived rather than stored. With Options 1 and 3 selected, the anchor is
     * 1 and the lead is 3; with none selected, both are -1.
     */
    public final int getAnchorSelectionIndex() {

        return getMinSelectionIndex();
    }

    public final int getLeadSelectionIndex() {

        return getMaxSelectionIndex();
    }

    public final void setAnchorSelectionIndex(int index) {
        // ignore
    }

    public final void setLeadSelectionIndex(int index) {
        // ignore
    }


    public final int getMaxSelectionIndex() {

        // Scans from the end, so the first hit is the highest selected index. An element that is
        // not an Option throws ClassCastException.
        for (int i = getSize() - 1; i >= 0; i--) {

            if (((Option) get(i)).isSelected()) {

                return i;
            }
        }

        return -1;
    }

    public final int getMinSelectionIndex() {

        for (int i = 0; i < getSize(); i++) {

            if (((Option) get(i)).isSelected()) {

                return i;
            }
        }

        return -1;
    }


    public final void setSelectionMode(int selectionMode) {

        this.selectionMode = selectionMode;
    }

    public final int getSelectionMode() {

        return selectionMode;
    }


    /**
     * index must lie in 0..getSize()-1, because DefaultListModel.get throws for anything outside
     * that range.
     */
    public final boolean isSelectedIndex(int index) {

        return ((Option) get(index)).isSelected();
    }

    public final boolean isSelectionEmpty() {

        return (getMinSelectionIndex() == -1);
    }

    /**
     * Like every interval method below, this ignores its arguments and leaves the Options
     * untouched; it only fires a change event.
     */
    public final void clearSelection() {

        fireSelectionChanged();
    }

    public final void addSelectionInterval(int index0, int index1)  {

        fireSelectionChanged();
    }

    public final void insertIndexInterval(int index, int length, boolean before) {

        fireSelectionChanged();
    }

    public final void removeIndexInterval(int index0, int index1) {

        fireSelectionChanged();
    }

    public final void removeSelectionInterval(int index0, int index1) {

        fireSelectionChanged();
    }

    public final void setSelectionInterval(int index0, int index1)  {

        fireSelectionChanged();
    }

    public final void setValueIsAdjusting(boolean valueIsAdjusting) {
        // ignore
    }

    public final boolean getValueIsAdjusting() {

        return false;
    }

    public final void addListSelectionListener(ListSelectionListener listener) {

        listeners.add(listener);
    }

    public final void removeListSelectionListener(ListSelectionListener listener) {

        listeners.remove(listener);
    }


    private void fireSelectionChanged() {

        // The event spans 0 to getSize()-1. For an empty list that is 0 to 0.
        ListSelectionEvent event = new ListSelectionEvent(this, 0, Math.max(getSize() - 1, 0), false);

        for (ListSelectionListener listener : listeners) {

            listener.valueChanged(event);
        }
    }
}

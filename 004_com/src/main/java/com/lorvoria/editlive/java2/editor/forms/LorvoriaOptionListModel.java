/*
 * Extends DefaultListModel for the option items and forwards every ListSelectionModel method to
 * one private DefaultListSelectionModel. This lets a single object serve as both the data and the
 * selection model of a JList.
 */
package com.lorvoria.editlive.java2.editor.forms;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * The model of a select list that shows several rows or allows several choices: the options and
 * which of them are selected, in one object, as the form view and the select dialog hand it to a
 * JList for both its models.
 */
public class LorvoriaOptionListModel extends DefaultListModel implements ListSelectionModel {

    /**
     * Selected indices live here, apart from the items. Adding or removing an item does not by
     * itself move this selection; the indices shift only through insertIndexInterval and
     * removeIndexInterval.
     */
    private final DefaultListSelectionModel selection = new DefaultListSelectionModel();

    public void setSelectionInterval(int index0, int index1) {
        selection.setSelectionInterval(index0, index1);
    }

    public void addSelectionInterval(int index0, int index1) {
        selection.addSelectionInterval(index0, index1);
    }

    public void removeSelectionInterval(int index0, int index1) {
        selection.removeSelectionInterval(index0, index1);
    }

    public int getMinSelectionIndex() {
        return selection.getMinSelectionIndex();
    }

    public int getMaxSelectionIndex() {
        return selection.getMaxSelectionIndex();
    }

    public boolean isSelectedIndex(int index) {
        return selection.isSelectedIndex(index);
    }

    public int getAnchorSelectionIndex() {
        return selection.getAnchorSelectionIndex();
    }

    public void setAnchorSelectionIndex(int index) {
        selection.setAnchorSelectionIndex(index);
    }

    public int getLeadSelectionIndex() {
        return selection.getLeadSelectionIndex();
    }

    public void setLeadSelectionIndex(int index) {
        selection.setLeadSelectionIndex(index);
    }

    public void clearSelection() {
        selection.clearSelection();
    }

    public boolean isSelectionEmpty() {
        return selection.isSelectionEmpty();
    }

    public void insertIndexInterval(int index, int length, boolean before) {
        selection.insertIndexInterval(index, length, before);
    }

    /**
     * The two indices are an inclusive range, so for example 2 and 4 removes three rows from the
     * selection and shifts the later indices down by three.
     */
    public void removeIndexInterval(int index0, int index1) {
        selection.removeIndexInterval(index0, index1);
    }

    public void setValueIsAdjusting(boolean valueIsAdjusting) {
        selection.setValueIsAdjusting(valueIsAdjusting);
    }

    public boolean getValueIsAdjusting() {
        return selection.getValueIsAdjusting();
    }

    public void setSelectionMode(int selectionMode) {
        selection.setSelectionMode(selectionMode);
    }

    public int getSelectionMode() {
        return selection.getSelectionMode();
    }

    /**
     * Events reaching these listeners carry the inner selection model as their source, not this
     * object.
     */
    public void addListSelectionListener(ListSelectionListener listener) {
        selection.addListSelectionListener(listener);
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        selection.removeListSelectionListener(listener);
    }
}

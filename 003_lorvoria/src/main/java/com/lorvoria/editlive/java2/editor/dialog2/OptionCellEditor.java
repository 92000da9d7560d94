/*
 * The table cell holds an Option. The text field is handed its label, and when editing stops the
 * typed text is written back into that same Option, which is returned as the cell's value.
 */
package com.lorvoria.editlive.java2.editor.dialog2;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.html.Option;

/**
 * Edits the label of an option in the SELECT dialog's table; the cell keeps the Option itself.
 */
final class OptionCellEditor extends DefaultCellEditor {

    /**
     * Set when an edit starts and used when it ends, so getCellEditorValue needs
     * getTableCellEditorComponent to have run first.
     */
    private Option option;

    OptionCellEditor() {
        super(new JTextField());
        // A single click starts editing.
        setClickCountToStart(1);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        option = (Option) value;
        final String label = option.getLabel();
        // A null label is shown as empty text.
        return super.getTableCellEditorComponent(table, label == null ? "" : label, isSelected, row, column);
    }

    @Override
    public Object getCellEditorValue() {
        option.setLabel((String) super.getCellEditorValue());
        return option;
    }
}

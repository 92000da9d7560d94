package com.lorvoria.editlive.java2.editor.dialog2;

import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.html.Option;

/**
 * The rows of the SELECT dialog's option table: the option (shown and edited by its label), whether
 * it is selected, and its value. Unless the multiple box is ticked, marking one option selected
 * unmarks the others, as a single-choice list allows only one.
 */
final class OptionTableModel extends DefaultTableModel {

    private final JCheckBox multiple;

    OptionTableModel(Vector data, Vector headers, JCheckBox multiple) {
        super(data, headers);
        this.multiple = multiple;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0: return Option.class;
            case 1: return Boolean.class;
            default: return String.class;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column == 1 && Boolean.TRUE.equals(value) && !multiple.isSelected()) {
            for (int other = 0; other < getRowCount(); other++) {
                if (other != row && Boolean.TRUE.equals(getValueAt(other, 1))) {
                    super.setValueAt(Boolean.FALSE, other, 1);
                }
            }
        }
        super.setValueAt(value, row, column);
    }
}

/*
 * A table cell editor that edits the label of an HTML `Option` through a text field.
 * `getTableCellEditorComponent` stores the option and shows its text. `getCellEditorValue` then
 * writes the edited text back into that same option, so it relies on that call order.
 */
package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class SelectPropertiesCellEditor extends AbstractCellEditor implements TableCellEditor {
    private javax.swing.text.html.Option _option;
    private final JTextField _jtext;

    private static final long serialVersionUID = -4164348562299313199L;

    public SelectPropertiesCellEditor()
    {
        _jtext = JComponentFactory.createTextField();
    }

    public Object getCellEditorValue() {
        // The option is changed in place rather than copied, so the table's own object gets the
        // new label.
        _option.setLabel(_jtext.getText());
        return _option;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        _option = (javax.swing.text.html.Option)value;
        // `Option.toString` returns the label, so the field opens showing the current label.
        _jtext.setText(value.toString());
        return _jtext;
    }
}

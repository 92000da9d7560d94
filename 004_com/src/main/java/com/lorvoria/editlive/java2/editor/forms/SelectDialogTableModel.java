/*
 * A table model for a select dialog. When the given checkbox is not selected, column 1 acts as a
 * single choice: storing `true` first sets every row's column 1 to false, then stores the new
 * value.
 */
package com.lorvoria.editlive.java2.editor.forms;

import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;

public class SelectDialogTableModel extends DefaultTableModel {

    private final JCheckBox _jcheckMulti;

    private static final long serialVersionUID = 959088091985823900L;

    public SelectDialogTableModel(Vector data, Vector names, JCheckBox jcheckMulti)
    {
        super(data, names);
        _jcheckMulti = jcheckMulti;
    }

    public Class getColumnClass(int c) {
        // The column type comes from row 0, so the table needs at least one row with a non-null
        // value in each column.
        return getValueAt(0, c).getClass();
    }

    public void setValueAt(Object aValue, int row, int column)
    {
	    if (aValue instanceof Boolean) {
    	    // if true and we're single selection
    	    if ((Boolean)aValue && !_jcheckMulti.isSelected()) {
        		for (int i = 0; i < getRowCount(); i++) {
        		    // The recursive call passes `FALSE`, so it never re-enters this branch. The
        		    // target cell is set afterwards by the line below.
        		    setValueAt(Boolean.FALSE, i, 1);
        		}
    	    }
    	}	
        super.setValueAt(aValue, row, column);
    }
}

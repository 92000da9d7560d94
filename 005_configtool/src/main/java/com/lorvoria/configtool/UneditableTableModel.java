/*
 * Table model that refuses every cell edit and reports each column's type from its first row.
 */
package com.lorvoria.configtool;

import javax.swing.table.DefaultTableModel;

public class UneditableTableModel extends DefaultTableModel
{
    public UneditableTableModel(Object[] data, int rowCount)
    {
        super(data, rowCount);
    }

    public boolean isCellEditable(int x,int y)
    {
        return false;
    }

    /**
     * Uses the class of the row 0 value, so a column of Boolean values gets the matching renderer;
     * an empty table or a null first value falls back to the default.
     */
    public Class getColumnClass(int x)
    {
        if (getRowCount() > 0)
        {
            Object value = getValueAt(0, x);
            if (value != null)
            {
                return value.getClass();
            }
        }
        return super.getColumnClass(x);
    }
}

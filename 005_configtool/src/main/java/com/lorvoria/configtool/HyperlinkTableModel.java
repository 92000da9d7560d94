/*
 * Presents HyperLinks as a two-column Swing table of description and URL, stored in a Vector.
 * updateHyper replaces the row whose href and description match or appends a new row, then fires
 * the matching table event. clear empties the data and reports the deleted rows. All public data
 * methods are synchronized on the model.
 */
package com.lorvoria.configtool;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class HyperlinkTableModel extends AbstractTableModel
{
    final String[] columnNames = {"Description", "URL"};
    Vector data = new Vector();
    /**
     * START_NUM_ROWS is 0, so getRowCount simply returns numRows.
     */
    protected static int NUM_COLUMNS = 2;
    protected static int START_NUM_ROWS = 0;
    protected int nextEmptyRow = 0; 
    protected int numRows = 0;

    public HyperlinkTableModel()
    {
        data = new Vector();
    }

    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    public synchronized int getColumnCount()
    {
        return NUM_COLUMNS;
    }

    public synchronized int getRowCount()
    {
        if (numRows < START_NUM_ROWS)
            return START_NUM_ROWS;
        else
            return numRows;
    }

    /**
     * A row outside the data makes elementAt throw, which is caught and yields ""; a column other
     * than 0 or 1 also yields "".
     */
    public synchronized Object getValueAt(int row, int column)
    {
        try { 
            HyperLink l = (HyperLink)data.elementAt(row);
            switch (column)
            {
		case 0: return l.getDescription();
		case 1: return l.getHref();
            }
        }
        catch (Exception e) { return ""; }
        return "";
    }

    /**
     * Example: with 2 rows, a link matching row 1 on href and description replaces it and fires an
     * update for 1 to 1. A link with no match is appended at index 2, numRows becomes 3, and an
     * insert fires for 2 to 2.
     */
    public synchronized void updateHyper(HyperLink l )
    {
	HyperLink p = null;
        int index = -1;
        boolean found = false;
        boolean addedRow = false;
        int i = 0;
        while (!found && i < nextEmptyRow)
        {
            p = (HyperLink)data.elementAt(i);
            if (p.getHref().equals(l.getHref())
		&& p.getDescription().equals(l.getDescription()))
            {
                found = true;
                index = i;
            }
            else
                i++;
        }
        if (found) 
            data.setElementAt(l, index);
        else
        {
            // With START_NUM_ROWS at 0, numRows and nextEmptyRow rise together, so every append
            // counts as an inserted row.
            if (numRows <= nextEmptyRow)
            {
                numRows++;  
                addedRow = true; 
            }
            index = nextEmptyRow;
	    data.addElement(l);
            nextEmptyRow++;
        }
        if (addedRow) 
            fireTableRowsInserted(index, index);
        else
            fireTableRowsUpdated(index, index);
    }

    /**
     * Example: with 3 rows, this fires a delete for rows 0 to 2.
     */
    public synchronized void clear()
    {
        int oldNumRows = numRows;
        numRows = START_NUM_ROWS;
        data.removeAllElements();
        nextEmptyRow = 0; 
        if (oldNumRows > START_NUM_ROWS)
            fireTableRowsDeleted(START_NUM_ROWS, oldNumRows - 1);
        // Skipped while START_NUM_ROWS is 0.
        if (START_NUM_ROWS > 0)
            fireTableRowsUpdated(0, START_NUM_ROWS - 1);
    }
}

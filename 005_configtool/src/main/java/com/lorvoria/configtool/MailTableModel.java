/*
 * Backs a two-column table, description and e-mail link, with a Vector of HyperLink rows.
 * updateMail replaces the row whose href and description both equal the given link's and fires an
 * update. With no such row it appends the link and fires an insert. clear empties the rows and
 * fires a delete over them. The methods are synchronized on the model.
 */
package com.lorvoria.configtool;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
  * Class for the EMail configuration table model. 
  */
public class MailTableModel extends AbstractTableModel 
{
	final String[] columnNames = { "Description", "E-mail Link" };
	Vector data;
	protected static int NUM_COLUMNS = 2;
	protected static int START_NUM_ROWS = 0;
	protected int nextEmptyRow;
	protected int numRows;
	
	public MailTableModel()
	{
		data = new Vector();
		nextEmptyRow = 0;
		numRows = 0;
	}
	
	public String getColumnName(int column)
	{
		return columnNames[column];
	}
	
	public synchronized int getColumnCount()
	{
		return NUM_COLUMNS;
	}
	
	/**
	 * Never reports fewer than START_NUM_ROWS; since that is 0, the count equals numRows.
	 */
	public synchronized int getRowCount()
	{
		if (numRows < START_NUM_ROWS)
			return START_NUM_ROWS;
		else
			return numRows;
	}
	
	/**
	 * Any failure, such as a row past the end of data, is caught and shown as an empty string, as
	 * is any column other than 0 or 1.
	 */
	public synchronized Object getValueAt(int row, int column)
	{
		try
		{
			HyperLink l = (HyperLink)data.elementAt(row);
			switch(column)
			{
				case 0: return l.getDescription();
				case 1: return l.getHref();
				default: return "";
			}
		}
		catch(Exception e)
		{
			return "";
		}
	}
	
	public synchronized void updateMail(HyperLink l)
	{
		HyperLink p = null;
		int i;
		int index = -1;
		boolean found = false;
		boolean addedRow = false;
		
		// Matching is by value of both fields. A HyperLink edited in place still matches itself,
		// but a different link that shares only its href becomes a new row.
		for( i = 0; (found == false) && (i < nextEmptyRow); i++)
		{
			p = (HyperLink)data.elementAt(i);
			if (p.getHref().equals(l.getHref()) )
				if( p.getDescription().equals(l.getDescription()) )
				{
					found = true;
					index = i;
				}
		}
		
		if (found)
			data.setElementAt(l, index);
		else // a new row
		{
			// With START_NUM_ROWS at 0, numRows and nextEmptyRow grow together, so every new row
			// takes this branch and fires an insert.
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
	 * For 3 rows this fires rows deleted 0 to 2; when the table is already empty, no deletion
	 * event is fired.
	 */
	public synchronized void clear()
	{
		int oldNumRows = numRows;
		numRows = START_NUM_ROWS;
		data.removeAllElements();
		nextEmptyRow = 0;
		if (oldNumRows > START_NUM_ROWS)
			fireTableRowsDeleted(START_NUM_ROWS, oldNumRows - 1);

		if (START_NUM_ROWS > 0)
			fireTableRowsUpdated(0, START_NUM_ROWS - 1);
	}
}

/*
 * Draws entries of the file table and the directory combo box with one reused label, setting text,
 * icon, colors and left indent on each call. In icon mode it marks repositories and folders with
 * computer and directory icons and indents each ComboItem. Otherwise it strips a trailing slash
 * and gives such names a directory icon. The table renderer reuses the list path and then applies
 * the table's colors.
 */
package com.lorvoria.editlive.java2.webdav;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class FileCellRenderer extends JLabel implements ListCellRenderer, TableCellRenderer 
{
	private boolean iconMode =	false;
	private Border defaultBorder;

	/**
	 * The look and feel's border, or an empty one built from the current insets, is kept so that
	 * defaultBorder is never null and can be restored for rows that are not indented.
	 */
	public FileCellRenderer(boolean mode) 
	{ 
		super(); 
		iconMode =	mode;
		setOpaque(true);
		defaultBorder =	getBorder();
		if (defaultBorder ==	null)
		{
			defaultBorder =	new EmptyBorder(getInsets());
		}
	}

	public Component getListCellRendererComponent(
		JList list, Object value, int index, 
			boolean isSelected, boolean cellHasFocus) 
	{
		if (value ==	null && (list ==	null	||	list.getModel().getSize()	<=	0)) 
		{
			setText("");
			setIcon(null);
		} 
		else 
		{
			// A null value with a non-empty model is drawn as the model's element 0.
			if (value ==	null	&& list.getModel().getSize()	>	0)
			{
				value =	list.getModel().getElementAt(0);
			}
			String str =	String.valueOf(value);
			if (value instanceof ComboItem)
			{
				str =	((ComboItem)value).getName();
			}
			Icon icon =	UIManager.getIcon("FileView.fileIcon");
			if (iconMode)
			{
				if (value instanceof ComboItem	&& ((ComboItem)value).getIndent()	==	0	||	index	==	0	)
				{
					icon =	UIManager.getIcon("FileView.computerIcon");
				}
				else
				{
					icon =	UIManager.getIcon("FileView.directoryIcon");
				}
			}
			else 
			{
				if (str.endsWith("/")) // Remove trailing slash
				{
					str =	str.substring(0,str.length() -	1);
					icon =	UIManager.getIcon("FileView.directoryIcon");
				}
			}
			setText(str);
			// A null icon from the look and feel leaves the previous icon in place, because the
			// same label is reused for every cell.
			if (icon!=null) 
			{
				setIcon(icon); 
			}
		}

		if (list !=	null) 
		{
			if (isSelected) 
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} 
			else 
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setEnabled(list.isEnabled());
			setFont(list.getFont());
		}

		// Only ComboItem rows at index 0 or above are indented. The left inset is the indent times
		// the icon width, so indent 2 with a 16-pixel icon gives 32. Top, bottom and right come
		// from defaultBorder.
		if (iconMode &&	value instanceof ComboItem	&&	index >=	0)
		{
			int w =	16; // STANDARD SIZE OF SMALL ICON
			if (getIcon() !=	null)
			{
				w =	getIcon().getIconWidth();
			}
			Insets curInsets =	defaultBorder.getBorderInsets(this);
			setBorder(
				new EmptyBorder(	
					curInsets.top
					, (((ComboItem)value).getIndent()) * w
					, curInsets.bottom
					, curInsets.right		)
			);
		}
		else
		{
			setBorder(defaultBorder);
		}
		return this; 
	}

	public Component getTableCellRendererComponent(
		JTable table, Object value, boolean isSelected, 
			boolean hasFocus, int row, int column) 
	{
		// With a null list, the list path sets only text, icon and border, so colors, enabled
		// state and font come from the table below.
		getListCellRendererComponent(null,value,row,isSelected,hasFocus);
		
		if (table !=	null) 
		{
			if (isSelected) 
			{
				setBackground(table.getSelectionBackground());
				setForeground(table.getSelectionForeground());
			} 
			else 
			{
				setBackground(table.getBackground());
				setForeground(table.getForeground());
			}
			setEnabled(table.isEnabled());
			setFont(table.getFont());
		}
		return this; 
	} 
}

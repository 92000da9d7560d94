package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows list values as text. A value whose text starts with "#" is painted as a filled colour
 * swatch instead.
 */
public class ColorListRenderer extends JLabel implements ListCellRenderer
{
	public ColorListRenderer()
	{
		// Opaque, so the per-cell background set below is actually painted.
		setOpaque(true);
	}

	// This is the only method defined by ListCellRenderer.  We just reconfigure the Jlabel each time we're called.
	public Component getListCellRendererComponent(
		JList list,
		Object value, // value to display
		int index, // cell index
		boolean isSelected, // is the cell selected
		boolean cellHasFocus // the list, and the cell, have the focus
	) {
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
		
		setText(value.toString());
		
		return this;
	}
	
	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		// Three pixels taller than the label needs, e.g. 16 becomes 19.
		return new Dimension((int) size.getWidth(), (int) size.getHeight()+3);
	}
	
	public void paint(Graphics g)
	{
		String text = getText();

		if( text.startsWith("#") )
		{
			// The text is cleared so super.paint draws only the background. It is restored
			// afterwards so getText still returns the colour. The swatch is inset 2 px on each
			// side: a 50x19 cell gets a 46x15 fill.
			setText("");
			super.paint(g);
			setText(text);

			g.setColor(new LorvoriaStyleSheet(false).stringToColor(text));
			Dimension size = getSize();
			g.fillRect( 2, 2, (int) size.getWidth()-4, (int) size.getHeight()-4);
		}
		else
			super.paint(g);
	}
}

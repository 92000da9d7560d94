/*
 * Shows each entry of a font-face combo box in the face it names, keeping the list's own style and
 * size. An entry with several comma-separated names is tried one name at a time, stopping at the
 * first built font whose name or family contains the name, or is contained in it. If none matches,
 * the last name's font stays.
 */
package com.lorvoria.editlive.java2.editor.ui.toolbar;

import java.awt.Component;
import java.awt.Font;
import java.util.StringTokenizer;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class FaceComboBoxRenderer extends BasicComboBoxRenderer
{
	public Component getListCellRendererComponent( JList list, Object value,
		int index, boolean isSelected, boolean cellHasFocus)
	{
		Font newFont = null;
		Component c = super.getListCellRendererComponent(list, value, index,
			isSelected, cellHasFocus);
		if (value == null)
		{
			return c;
		}

		StringTokenizer tok = new StringTokenizer(value.toString(), ",", false);

		// For example, "Arial, Helvetica" gives two tokens and goes through the loop, while
		// "Arial" alone builds its font directly.
		if (tok.countTokens() > 1)
		{
			while(tok.hasMoreTokens())
			{
				String font = tok.nextToken().trim();
				Font oldFont = list.getFont();
				newFont = new Font(font, oldFont.getStyle(),
					oldFont.getSize());

				// use the first font whose name or family matches the
				// requested face
				if (newFont.getFontName().indexOf(font) >= 0 ||
					font.indexOf(newFont.getFontName()) >= 0 ||
					newFont.getFamily().indexOf(font) >= 0 ||
					font.indexOf(newFont.getFamily()) >= 0)
				{
					break;
				}
			}
		}
		else
		{
			Font oldFont = list.getFont();
			newFont = new Font(value.toString(), oldFont.getStyle(),
				oldFont.getSize());
		}

		// Index -1 is the closed combo's display area, which keeps the font set by the superclass
		// call; only dropdown rows get the face.
		if(newFont != null && index != -1)
		{
			this.setFont(newFont);
		}

		return c;
	}
}

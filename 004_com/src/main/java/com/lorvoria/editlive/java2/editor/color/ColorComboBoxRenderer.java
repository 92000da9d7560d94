/*
 * Draws each combo box entry as its text, or, when the text starts with "#", as a swatch filled
 * with the colour LorvoriaStyleSheet.stringToColor gives for that text, on the list's normal or
 * selection background.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ColorComboBoxRenderer extends JLabel implements ListCellRenderer {

    public ColorComboBoxRenderer() {
        super();
        setOpaque(true);
    }

    public Component getListCellRendererComponent(
         JList list,
         Object value,
         int index,
         boolean isSelected,
         boolean cellHasFocus)
    {
        if (isSelected) {
               setBackground(list.getSelectionBackground());
               setForeground(list.getSelectionForeground());
        } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
        }

        setText(value.toString());

        return this;
    }

    // force a height
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Adds 3 px to the label's own height, so a 16 px row becomes 19 px.
        d = new Dimension((int)d.getWidth(), (int)d.getHeight() + 3);
        return d;
    }

   public void paint(Graphics g) {
        String text = getText();
        if (text.startsWith("#")) {
            // With the text blanked, super.paint draws only the background, and restoring the text
            // keeps getText intact; the swatch then fills the cell inset by 2 px, for example 96
            // by 16 at (2, 2) in a 100 by 20 cell.
            setText("");
            super.paint(g);
            setText(text);

            LorvoriaStyleSheet ss = new LorvoriaStyleSheet(null, false);
            Color c = ss.stringToColor(text);
            g.setColor(c);
            Dimension size = getSize();
            g.fillRect(2, 2, (int)size.getWidth() - 4, (int)size.getHeight() - 4);
        } else {
            super.paint(g);
        }
    }
}

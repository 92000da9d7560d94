/*
 * Shows a checkable menu item labelled with a colour name and, after normal painting, fills a
 * rectangle of that colour over the item.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.text.html.StyleSheet;

public class ColorMenuItem extends JCheckBoxMenuItem
{
    private static final Log log = LogFactory.getLog(ColorMenuItem.class);

    private Color _color;
    private String _returnText;

    public ColorMenuItem(String colorName, boolean selected)
    {
       try
       {
          // A name StyleSheet cannot parse leaves _color null, so the item still shows its text
          // but paint draws no fill.
          _color = new StyleSheet().stringToColor(colorName);
       }
       catch (Exception e)
       {
          log.debug("Couldn't parse color: " + colorName, e);
       }
       _returnText = colorName;
       setText(_returnText);
       setSelected(selected);
    }

    public void paint(Graphics g)
    {
       super.paint(g);

       if (_color != null)
       {
          g.setColor(_color);
          // The fill is inset 3 pixels on each side: a 100x20 item gets a 94x14 rectangle starting
          // at (3,3).
          g.fillRect(3, 3, getWidth()-6, getHeight()-6);
       }
    }
}

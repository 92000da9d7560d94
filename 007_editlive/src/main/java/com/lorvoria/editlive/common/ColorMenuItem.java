/*
 * Menu item that paints a color swatch when its text parses as a CSS color through Swing's
 * StyleSheet, and shows plain text otherwise. getText returns the original string in both cases,
 * so callers read back the value they gave even when no label is drawn.
 */
package com.lorvoria.editlive.common;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JMenuItem;
import javax.swing.text.html.StyleSheet;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public class ColorMenuItem extends JMenuItem {
    private static final Log log = LogFactory.getLog(ColorMenuItem.class);
    private Color color;
    private String text;

    public ColorMenuItem(String text) {
        try{
            // First see if it is just a key word
            color = new StyleSheet().stringToColor(text);
        } catch(Exception ex){
            log.debug("Couldn't parse color: " + text, ex);
        }

        // Only an unparsable string, where parsing gave null or threw, becomes the visible label.
        if (null == color) {
            super.setText(text);
        }

        this.text = text;
    }

  public String getText(){
    return text;
  }


    public void paint(Graphics g){
        super.paint(g);


        // The swatch is drawn over the default rendering, inset 3 pixels on each side.
        if(null != color) {
            g.setColor(color);
            // do the filling move in a little
            g.fillRect(3, 3, getWidth() - 6, getHeight() - 6);
        }
    }
}

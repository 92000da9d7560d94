/*
 * Menu item that shows a color swatch when its action carries a "color" value, and shows the
 * action's name as text when it carries none.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class ColorButton extends JMenuItem {

    private Color _color;

    public ColorButton(LorvoriaAction action) {
        setAction( action);
    }

    /**
     * Swing calls this from setAction, so the color is stored before the first paint; the action's
     * name is applied as text here only when the action has no color.
     */
    protected void configurePropertiesFromAction(Action action) {
        super.configurePropertiesFromAction(action);
        setColor((Color)action.getValue("color"));
        String _string = (String)action.getValue(Action.NAME);
        if (getColor() == null) {
            setText(_string);
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (getColor() != null) {
            g.setColor(getBackground());
            g.setColor(getColor());
    		// The swatch is inset 3 pixels on each side, so on a 20x20 item the fill covers 14x14
    		// from (3,3) and the black outline is drawn over its edge.
    		g.fillRect(3,3,getWidth()-6,getHeight()-6);
    	    g.setColor(Color.black);
    		g.drawRect(3,3,getWidth()-6,getHeight()-6);
        }
    }

    public void setColor(Color color) {
        _color = color;
    }

    public Color getColor() {
        return _color;
    }
}

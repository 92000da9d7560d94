/*
 * Button for a colour menu action that shows the action's name, or, when the action holds a
 * "color" value, a painted swatch in place of the text.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.components.button.ActionButtonBase;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.paint.PaintUtils;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Action;

/**
 * Action button that paints a colour swatch instead of text when its action
 * carries a colour.
 */
public final class ColorActionButton
        extends ActionButtonBase {

    /**
     * Set from the action's "color" value each time the action is configured; null means the
     * button shows plain text.
     */
    private Color swatchColor;

    public ColorActionButton(LorvoriaAction action) {
        super();
        setAction(action);
    }

    /**
     * The text is cleared when a colour is present so that the swatch is not drawn over a label.
     */
    @Override
    protected final void configurePropertiesFromAction(final Action action) {
        super.configurePropertiesFromAction(action);
        swatchColor = (Color) action.getValue("color");

        String name = (String) action.getValue(Action.NAME);
        if (swatchColor == null) {
            setText(name);
        } else {
            setText("");
        }
    }

    @Override
    public final void paint(final Graphics g_) {
        super.paint(g_);

        Color c;
        if ((c = swatchColor) != null) {
            // Runs after the normal button painting; the width and height passed are each 6 less
            // than the button's, so a 20 by 20 button gets 14 by 14.
            PaintUtils.drawShadowedRect(g_, getWidth() - 6, getHeight() - 6,
                    Color.black, c);

        }
    }
}

/*
 * Gives the styled combo boxes their look: a fixed line border, a white background, and a custom
 * arrow button from ArrowButtons chosen by the renderer style and text direction. Popups pass
 * through the component factory's decoration. Painting the current value briefly swaps a UIManager
 * default and never draws focus.
 */
package com.lorvoria.editlive.java2.editor.styles.combo;

import com.lorvoria.editlive.java2.editor.direction.TextDirection;
import com.lorvoria.reflect.Reflection;
import com.lorvoria.components.ComponentFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.lang.reflect.Field;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

final public class StyledComboBoxUI extends BasicComboBoxUI {
    /**
     * Also used by ArrowButtons as the disabled button background.
     */
    public static final Color backgroundColor = new Color(15790320);
    /**
     * Also the colour of the bordered arrow button's divider line.
     */
    public static final Color borderColor = new Color(14145495);

    private final RendererStyle style;

    private StyledComboBoxUI(final RendererStyle style) {
        this.style = style;
    }

    public static StyledComboBoxUI create(final RendererStyle style) {
        return new StyledComboBoxUI(style);
    }

    /**
     * Paints the current value with the disabled background temporarily set to our background colour
     * and never with focus, then restores the original disabled background.
     */
    @Override public final void paintCurrentValue(final Graphics g, final Rectangle bounds, final boolean hasFocus) {
        final Color oldColour = (Color) UIManager.getDefaults().get("ComboBox.disabledBackground");
        // Restoring the value right after the super call keeps the swapped colour confined to this
        // paint.
        setDisabledBackground(backgroundColor);
        super.paintCurrentValue(g, bounds, false);
        setDisabledBackground(oldColour);
    }

    private static void setDisabledBackground(final Color colour) {
        UIManager.getDefaults().put("ComboBox.disabledBackground", colour);
    }

    @Override protected final void installDefaults() {
        super.installDefaults();

        comboBox.setBorder(BorderFactory.createLineBorder(borderColor, 1));
        comboBox.setBackground(Color.white);

        // Sets BasicComboBoxUI's squareButton field to false through reflection; in the basic UI
        // that flag makes the arrow button as wide as it is tall.
        for (final Field buttonSwitch : Reflection.findField(BasicComboBoxUI.class, "squareButton")) {
            try {
                buttonSwitch.set(this, Boolean.FALSE);
            }
            catch (IllegalAccessException e) {
                // nothing to do
            }
        }
    }

    @Override protected final JButton createArrowButton() {
        final boolean rightToLeft = TextDirection.isRightToLeft(comboBox);
        // The bare style ignores text direction; otherwise right-to-left moves the divider to the
        // button's right edge.
        if (style == RendererStyle.Bare) return ArrowButtons.createBareArrowButton();
        return ArrowButtons.createBorderedArrowButton(rightToLeft);
    }

    @Override protected final ComboPopup createPopup() {
        ComboPopup popup = super.createPopup();
        ComponentFactory.decorate((Component) popup);
        return popup;
    }
}

/*
 * Builds a combo box UI for a ComboBoxStyle: Boxed gets a basic UI that adds a gray line border
 * when installed, and any other style gets the look and feel's own UI.
 */
package com.lorvoria.editlive.java2.editor.view.toolbar.combo;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Makes the UI for a combo box of a style.
 */
public final class ComboBoxUIFactory {
    private ComboBoxUIFactory() {
    }

    public static ComboBoxUI create(ComboBoxStyle style) {
        if (style == ComboBoxStyle.Boxed) {
            return new BasicComboBoxUI() {
                public void installUI(JComponent c) {
                    super.installUI(c);
                    c.setBorder(BorderFactory.createLineBorder(Color.GRAY));
                }
            };
        }
        // A null style also lands here; getUI needs a component to pick the UI class, hence the
        // throwaway JComboBox.
        return (ComboBoxUI) UIManager.getDefaults().getUI(new javax.swing.JComboBox());
    }
}

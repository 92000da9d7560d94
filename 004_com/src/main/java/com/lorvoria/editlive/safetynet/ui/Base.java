/*
 * Builds the white-background panels that the dialog's header, body and rows are laid out on.
 */
package com.lorvoria.editlive.safetynet.ui;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public final class Base {

    private Base() {
    }

    /**
     * Defaults to GridBagLayout, because the callers place components by GridBagConstraints.
     */
    public static JPanel initPanel() {
        return initPanel(new GridBagLayout());
    }

    public static JPanel initPanel(LayoutManager layout) {
        final JPanel panel = new JPanel(layout);
        panel.setBackground(Color.white);
        return panel;
    }

}

/*
 * Creates JPanels with a white background, using GridBagLayout by default or a layout the caller
 * chooses.
 */
package com.lorvoria.editlive.recovery.form;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 *  Helpers for creating white panels
 */
public final class PanelFactory {

    public static JPanel createPanel() {
        return createPanelWithLayout(new GridBagLayout());
    }

    public static JPanel createPanelWithLayout(LayoutManager layout) {
        JPanel rtn = new JPanel(layout);
        rtn.setBackground(Color.white);
        return rtn;
    }
}

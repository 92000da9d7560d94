/*
 * Gives toggle buttons a hover highlight and, when pressed, runs a supplied callback and then
 * shows the pressed button as selected. Hover styling only applies to unselected buttons, so a
 * selected button keeps its look.
 */
package com.lorvoria.editlive.util.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JToggleButton;

public class ImageSelectorButtonMouseListener extends MouseAdapter {

    final Runnable changeState;

    public ImageSelectorButtonMouseListener(Runnable runnable) {
        this.changeState = runnable;
    }

    /**
     * The event source must be a JToggleButton; on any other component the cast throws
     * ClassCastException.
     */
    public void mouseEntered(MouseEvent e) {
        JToggleButton jTogBtn = (JToggleButton) e.getComponent();
        if (!jTogBtn.isSelected()) {
            jTogBtn.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
            jTogBtn.setBackground(UIUtils.BTN_MOUSE_OVER_BG);
            jTogBtn.setBorderPainted(true);
        }
    }

    public void mouseExited(MouseEvent e) {
        JToggleButton jTogBtn = (JToggleButton) e.getComponent();
        if (!jTogBtn.isSelected()) {
            jTogBtn.setBackground(UIUtils.BTN_NORMAL_BG);
            jTogBtn.setBorderPainted(false);
        }
    }

    public void mousePressed(MouseEvent e) {
        // The callback runs before this button is restyled and selected, so this button's selected
        // look is applied after anything the callback changes.
        this.changeState.run();
        JToggleButton jTogBtn = (JToggleButton) e.getComponent();
        jTogBtn.setBackground(UIUtils.BTN_SELECTED_BG);
        jTogBtn.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
        jTogBtn.setSelected(true);
        jTogBtn.setBorderPainted(true);
    }

}

/*
 * Removes the panel it was built with from the ELJBean's infobars each time an action event
 * reaches it, so one listener serves one infobar panel.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.editlive.ELJBean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

final class HideAutoSavePanelActionListener implements ActionListener {

    private final JPanel panel;

    private final ELJBean bean;

    HideAutoSavePanelActionListener(ELJBean bean, JPanel panel) {
        this.bean = bean;
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        bean.removeInfobar(panel);
    }
}

package com.lorvoria.editlive.java2;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * A small window telling the user to wait while something slow runs; it shows when made and goes
 * with dispose().
 */
public class PleaseWait extends JWindow {

    private static final long serialVersionUID = 1L;

    public PleaseWait(String message) {
        JLabel label = new JLabel(message);
        label.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(12, 20, 12, 20)));
        getContentPane().add(label, BorderLayout.CENTER);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
}

package com.lorvoria.editlive.common;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows messages, errors and yes/no questions to the user, in the forms the licence activation and
 * the older applet and bean call; messages and errors go through the plug-in error reporter.
 */
public class ErrorReporter extends com.lorvoria.editlive.plugins.ErrorReporter {

    public void displayMessage(Component c, String message) {
        showMessage(c, message);
    }

    public void displayError(Component c, String message) {
        showError(c, message);
    }

    /**
     * @return JOptionPane.YES_OPTION (0) when the user confirms.
     */
    public int displayConfirmation(Component c, String message, String title) {
        return JOptionPane.showConfirmDialog(c, message, title, JOptionPane.YES_NO_OPTION);
    }
}

/*
 * Shows error and information messages in Swing option dialogs unless UIUtils.testingMode is set,
 * in which case the text is stored in a static UIUtils field instead, so no dialog is opened.
 */
package com.lorvoria.editlive.plugins;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.UIUtils;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ErrorReporter {

    public void showError(Component c, String message) {
        if (UIUtils.testingMode) {
            // Only the latest error is kept; each call overwrites the previous one.
            UIUtils.errorMessage = message;
        } else {
            JOptionPane.showMessageDialog(c, message, Languages.getString(68), JOptionPane.ERROR_MESSAGE);
        }
    }

    public void showMessage(Component c, String message) {
        if (UIUtils.testingMode) {
            UIUtils.message = message;
        } else {
            JOptionPane.showMessageDialog(c, message);
        }
    }

    public void showMessage(Component c, String message, String title) {
        if (UIUtils.testingMode) {
            // Both showMessage overloads write the same field in testing mode, so the title is not
            // recorded.
            UIUtils.message = message;
        } else {
            JOptionPane.showMessageDialog(c, message, title, JOptionPane.INFORMATION_MESSAGE);
        }
    }

 }

package com.lorvoria.dialog;

import javax.swing.JDialog;

/**
 * Consulted when the ok button is pressed; returning false keeps the dialog open.
 */
public interface CloseCheck {
    /**
     * Checks run in the order they were added, and the first false skips the rest and the ok
     * listeners.
     */
    boolean canClose(JDialog source);
}

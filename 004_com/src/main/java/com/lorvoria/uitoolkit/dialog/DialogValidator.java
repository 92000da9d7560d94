package com.lorvoria.uitoolkit.dialog;

import javax.swing.JDialog;

/**
 * Return true if your dialog is in a valid state, and false otherwise.
 */
public interface DialogValidator {
    /**
     * Returning false keeps the dialog open; the helper stops at the first validator that returns
     * false.
     */
    boolean validate(JDialog targetDialog);
}

package com.lorvoria.editlive.java2.editor.formdialog;

import java.util.Map;

/**
 * Represents the values passed between an edit dialog and the object which triggered the edit dialog.
 */
public interface DialogValues {

    /**
     * Gets if this dialog is valid or not.
     *
     * @return true if input is valid, false otherwise.
     */
    boolean isValid();

    /**
     * Shows or hides the dialog.
     * @param b true or false
     */
    void setVisible(boolean b);

    /**
     * Gets the values passed back from the edit dialog.
     * @return the Map of attributes for this dialog
     */
    Map<Object, Object> getAttributes();
}

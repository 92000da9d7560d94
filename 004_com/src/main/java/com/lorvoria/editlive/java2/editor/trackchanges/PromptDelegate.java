package com.lorvoria.editlive.java2.editor.trackchanges;

import javax.swing.JComponent;

/**
 * Asks the user for a value, such as the name that tracked changes are recorded under.
 */
public interface PromptDelegate {

    /**
     * The value entered, or null when the prompt is cancelled.
     */
    String getUserResponse(String prompt, String title, JComponent parent, String initialValue);
}

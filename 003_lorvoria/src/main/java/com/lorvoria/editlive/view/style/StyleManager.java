package com.lorvoria.editlive.view.style;

/**
 * Lets plug-ins change the document's styles and tell the editor that styles changed.
 */
public interface StyleManager {
    /**
     * A rule that is shown while editing and not saved with the document.
     */
    void addTemporaryStyle(String selector, String rules);

    void notifyOfStyleChanges();

    void notifyOfStyleChanges(int start, int length);
}

package com.lorvoria.editlive.java2.editor.toolbar.popup.layout;

/**
 * Where a popup opens relative to the button that shows it.
 */
public enum PopupAlignment {
    /**
     * Below the button, lined up with its leading edge.
     */
    STANDARD
}

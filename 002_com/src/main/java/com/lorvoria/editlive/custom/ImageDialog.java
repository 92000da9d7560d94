package com.lorvoria.editlive.custom;

/**
 * Exposes what the default insert and properties image dialogs
 * are able to do.
 */
public interface ImageDialog {

    /** Sets the text in the source field of the default image dialogs. */
    void setSrcFieldText(String src);

    /** Sets the text in the alternative text field of the default image dialogs. */
    void setAltFieldText(String alt);

}

package com.lorvoria.editlive.java2.editor.spelling.model;

/**
 * The spelling state of a document as the editor's spelling views see it: the misspellings
 * found, kept up to date as the document and the dictionary change.
 */
public interface SpellCheckModel {

    /**
     * Checks the whole document again, after the dictionary has changed.
     */
    void recheck();

    /**
     * Brings the views of the results up to date.
     */
    void refresh();
}

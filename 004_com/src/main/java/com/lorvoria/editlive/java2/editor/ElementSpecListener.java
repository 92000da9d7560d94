package com.lorvoria.editlive.java2.editor;

import javax.swing.text.DefaultStyledDocument;

/**
 * Told by the document of the element specs an insert puts in, so an operation can record what
 * it changed.
 */
public interface ElementSpecListener {

    /**
     * The specs were inserted at startOffset.
     */
    void insertedSpecs(int startOffset, DefaultStyledDocument.ElementSpec[] specs);

    /**
     * The newline that ended the inserted specs was taken back out.
     */
    void removedNewLineFromSpecs();
}

package com.lorvoria.editlive.java2.editor.spelling;

/**
 * One change made by a spelling dialog, kept so that Undo can put the original text back.
 */
class UndoRecord {

    /** offset of the change in its field */
    int offset;
    String origText;
    String newText;
    /** index of the field the change was made in */
    int componentPos;
}

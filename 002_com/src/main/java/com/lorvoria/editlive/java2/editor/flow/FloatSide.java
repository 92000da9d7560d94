package com.lorvoria.editlive.java2.editor.flow;

/**
 * The side a floated block keeps to, or none for a block in the flow.
 */
public enum FloatSide {
    LEFT,
    RIGHT,
    NONE
}

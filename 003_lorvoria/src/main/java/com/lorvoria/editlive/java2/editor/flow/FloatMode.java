package com.lorvoria.editlive.java2.editor.flow;

/**
 * The sides a block keeps clear of floats (CSS clear): none, left, right or both.
 */
public enum FloatMode {
    NONE, LEFT, RIGHT, BOTH
}

package com.lorvoria.editlive.java2.editor.views;

/**
 * A box view that tells others where its children lie.
 */
public interface BoxViewImplementation {

    int getOffset(int axis, int childIndex);

    int getSpan(int axis, int childIndex);
}

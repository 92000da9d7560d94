package com.lorvoria.editlive.java2.editor.views;

/**
 * A view that can clear floats (the CSS clear property) and be pushed down by them.
 */
public interface ClearView {

    /**
     * 1 clears both sides, 2 the right, 3 the left; 0 clears nothing.
     */
    int getClearState();

    /**
     * The room added above the view's content, for example by its border.
     */
    int getExtraTopMargin();

    void setExtraTopMargin(int extraTopMargin);
}

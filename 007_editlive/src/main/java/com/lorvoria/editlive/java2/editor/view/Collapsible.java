package com.lorvoria.editlive.java2.editor.view;

/**
 * Implemented by views that may grow and shrink.
 */
public interface Collapsible
{
    /**
     * @return Whether this view may currently grow.
     */
    public boolean canGrow();

    /**
     * @return Whether this view may currently shrink.
     */
    public boolean canShrink();
}

package com.lorvoria.editlive.ephoxaction.toolbar;

import javax.swing.text.Element;

/**
 * A toolbar shown inside the editing area beside the element it acts on.
 */
public interface InlineToolbar {

    /**
     * Places the toolbar beside the given element.
     */
    void updateBounds(Element element);

    void repositionAtCurrentPoint();

    void hideToolbar();

    void showToolbar();

    boolean isVisible();

}

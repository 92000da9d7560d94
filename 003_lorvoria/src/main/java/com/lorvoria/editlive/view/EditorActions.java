package com.lorvoria.editlive.view;

import java.util.List;

import javax.swing.text.html.HTML;

/**
 * Selection commands the editor offers to plug-ins and the host.
 */
public interface EditorActions {
    void selectTagAtCursor(HTML.Tag tag, List<?> validTagAttrs);

    /**
     * The start and end of the tag found between start and end.
     */
    int[] findTagAtLocation(HTML.Tag tag, List<?> validTagAttrs, int start, int end);

    void selectWordAtCursor();

    void selectLineAtCursor();
}

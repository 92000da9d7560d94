/*
 * Builds one TextEvent describing the pane's current selection each time getUpdateEvent is called;
 * nothing is cached, so invalidateState has nothing to reset.
 */
package com.lorvoria.editlive.java2.editor.trackers;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.util.Collection;
import java.util.Collections;

/**
 * Detects changes in the users selection, and loads up a text event.
 */
public class SelectionToggle implements Toggle {

    private static final int ACTION_ENTERED_SELECTION = 9;

    private static final int ACTION_REMOVED_SELECTION = 10;

    public Collection<TextEvent> getUpdateEvent(final HTMLPane hTMLPane) {
        int event;
        String extraString = null;

        final LorvoriaHTMLDocument htmlDoc = hTMLPane.getLorvoriaDocument();

        // A caret with no selected range gives the removed-selection code and leaves the extra
        // string null.
        if (hTMLPane.getSelectionStart() == hTMLPane.getSelectionEnd()) {
            event = ACTION_REMOVED_SELECTION;
        } else {
            // Compares the paragraph elements at the two selection ends by identity; the extra
            // string becomes "true" when they differ, as for a selection spanning two paragraphs,
            // and "false" inside one paragraph.
            boolean singleElement = htmlDoc.getParagraphElement(hTMLPane.getSelectionStart()) 
                                        != htmlDoc.getParagraphElement(hTMLPane.getSelectionEnd());
            extraString = String.valueOf(singleElement);
            event = ACTION_ENTERED_SELECTION;
        }

        return Collections.singleton(new TextEvent(this, event, extraString, -1));
    }

    public void invalidateState() {
    }
}

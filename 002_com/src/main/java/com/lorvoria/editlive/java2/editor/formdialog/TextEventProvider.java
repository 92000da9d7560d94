/*
 * Produces two text events for an editor pane, chosen by whether CursorPositions reports the pane
 * at the start and at the end of its document.
 */
package com.lorvoria.editlive.java2.editor.formdialog;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.events.EventProvider;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.util.Arrays;
import java.util.Collection;

public final class TextEventProvider implements EventProvider {

    @Override
    public final Collection<TextEvent> createEvents(EditorPane editorPane) {
        EditorDocument document = editorPane.getEditorDocument();
        // The start check picks 262 or 263 and the end check picks 264 or 265. They are returned
        // as a fixed-size list with the start event first.
        int firstEvent = CursorPositions.isAtStart(editorPane, document)
                         ? 262 : 263;
        int secondEvent = CursorPositions.isAtEnd(editorPane, document)
                         ? 264 : 265;

        return Arrays.asList(TextEventFactory.newEvent(firstEvent), TextEventFactory.newEvent(secondEvent));
    }

    @Override
    public final void reset() {
    }
}

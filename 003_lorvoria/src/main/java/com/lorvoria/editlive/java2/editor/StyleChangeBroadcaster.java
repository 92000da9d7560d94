/*
 * Watches EditorState changes and broadcasts an event only when the enabled flag flips.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.editlive.events.EventFactory;
import com.lorvoria.editlive.text.pane.EditorState;
import com.lorvoria.functional.data.change.ValueChangeHandler;

final class StyleChangeBroadcaster extends ValueChangeHandler {

    private EditorPane editorPane;

    StyleChangeBroadcaster(EditorPane editorPane) {
        this.editorPane = editorPane;
    }

    @Override
    public final void changed(Object previous, Object current) {
        EditorState before = (EditorState) previous;
        EditorState after = (EditorState) current;
        // If isEnabled stays the same (true to true), nothing is sent. Going from true to false
        // broadcasts event 324 carrying false. Without a broadcaster, no event is sent.
        if (editorPane.broadcaster != null && before.isEnabled() != after.isEnabled())
            editorPane.broadcaster.broadcastEvent(EventFactory.create(324, after.isEnabled()));
    }
}

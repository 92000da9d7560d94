/*
 * Consumer that takes a text event, builds a CommandAction for the editor context's current pane
 * and passes it to the context's run method, then marks the event handled. The argument must be a
 * TextEvent, or the cast throws before anything runs.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Consumer;

final class CommandCallback extends Consumer {
    private EditorPane2.EditorContext editor;
    final EditorCommandHandler handler;

    CommandCallback(EditorPane2.EditorContext editor, EditorCommandHandler handler) {
        this.editor = editor;
        this.handler = handler;
    }

    @Override public final void perform(Object event) {
        TextEvent types = (TextEvent)event;
        final EditorPane session = editor.getPane();
        editor.run(new CommandAction(this, session));
        types.setHandled(true);
    }
}

/*
 * Dispatches section commands. Command 328 runs a SectionInsertAction and command 329 runs a
 * SectionDeleteAction, each through the context's run method, and both actions read this
 * listener's context and handler. Only the delete branch marks the event handled; any other
 * command is ignored.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorPane2;

final class SectionEventListener implements EventListener {
    final EditorPane2.EditorContext context;
    final EditorCommandHandler handler;
    SectionEventListener(EditorPane2.EditorContext context, EditorCommandHandler handler) {
        this.context = context;
        this.handler = handler;
    }
    @Override
    public final void raiseEvent(TextEvent event) {
        if (event.getActionCommand() == 328) {
            context.run(new SectionInsertAction(this, event));
        }
        else if (event.getActionCommand() == 329) {
            context.run(new SectionDeleteAction(this, event));
            event.setHandled(true);
        }
    }
}

/*
 * Task that, when performed, runs EditorCommands.execute with the handler of its owning
 * CommandCallback and the editor pane that was captured when the task was built.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.java2.editor.commands.EditorCommands;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.core.Task;

final class CommandAction extends Task {
    private EditorPane session;
    private CommandCallback owner;

    CommandAction(CommandCallback owner, EditorPane session) {
        this.owner = owner;
        this.session = session;
    }
    @Override public final void perform() {
        EditorCommands.execute(owner.handler, session);
    }
}

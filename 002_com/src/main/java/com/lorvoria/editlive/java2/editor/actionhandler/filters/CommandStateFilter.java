/*
 * Recomputes an enabled state from a predicate on the editor pane each time command 207 is raised.
 * Until then the state is the value given to the constructor.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.filters;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Function;

public final class CommandStateFilter extends BooleanEnabledFilter
{
    private final EditorCommandHandler handler;
    private EditorPane editor;
    private final Function<EditorPane, Boolean> predicate;

    public CommandStateFilter(EditorCommandHandler handler, Function<EditorPane, Boolean> predicate, boolean enabled)
    {
        super(enabled);
        this.handler = handler;
        this.predicate = predicate;
    }

    @Override
    public final void raiseEvent(TextEvent te)
    {
        // The pane is fetched once the handler has one and is then cached, so a later pane change
        // is not picked up. Command 207 events that arrive before a pane exists are ignored.
        if (editor == null && handler.getEPane() != null)
            editor = handler.getEPane().getEditorPane();

        EditorPane editor = this.editor;
        if (te.getActionCommand() == 207 && editor != null)
            setEnabled(predicate.apply(editor));
    }
}

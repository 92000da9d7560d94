/*
 * Builds the four command listeners for one editor pane (text direction, list properties, file
 * actions, colours) and registers each of them with the command handler.
 */
package com.lorvoria.editlive.java2.editor.events;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.editor.EPane;

import java.util.Arrays;
import java.util.List;

public final class EventFactory {

    private EventFactory() {}

    public static void register(EPane epane, EditorCommandHandler edCommand) {

        // The command numbers these listeners react to do not overlap, so their order here does
        // not decide which listener handles a command.
        final List<EventListener> events = Arrays.asList(
                TextDirectionChanger.listener(epane.getHTMLPane(), epane.getDocumentModifier()),
                ListProperties.listener(epane, edCommand),
                FileEvents.listener(epane, edCommand),
                ColorPopups.listener(epane, edCommand)
        );
        for (EventListener event : events) {
            edCommand.registerEditorListener(event);
        }
    }
}

/*
 * Builds a fixed list of event listeners for one editor and adds each of them to the command
 * handler's broadcaster. The inline listeners react only to their own action commands and mark
 * those handled. Commands 70 and 110 set the font and highlight colour through one shared
 * FontColorActions, and command 61 inserts an image. The other entries come from factory methods
 * in their own classes.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events2.EventListeners;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.commands.listeners.ListenerFactory;
import com.lorvoria.editlive.java2.editor.image.ImageCommands;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the set of listeners for an editor.
 */
public final class ListenerRegistry {
  public static void registerListeners(final EditorPane2.EditorContext ctx, final EditorCommandHandler ech) {
    final List<EventListener> listeners = Arrays.asList(
        TextDirectionActions.createDirectionListener(ctx.getTextPane(), ctx.getEditorPane()),
        ListActions.createListListener(ctx, ech),
        ListTypeHandler.createListener(ctx),
        SaveFileHandler.createListener(ctx, ech),
        new EventListener() {
          // This single instance is created once per registration and serves both colour commands.
          private final FontColorActions fontColorActions = new FontColorActions(ctx, ech);

          @Override
          public final void raiseEvent(final TextEvent e) {
            if (e.getActionCommand() == 70) {
              fontColorActions.handleFontColor(e);
              e.setHandled(true);
            } else if (e.getActionCommand() == 110) {
              fontColorActions.handleHighlightColor(e);
              e.setHandled(true);
            }
          }
        },
        ImagePropertiesHandler.createListener(ctx, ech),
        new EventListener() {
          @Override
          public final void raiseEvent(final TextEvent e) {
            if (e.getActionCommand() == 61) {
              ImageCommands.insertImage(ctx.getTextPane(), ech);
              e.setHandled(true);
            }
          }
        },
        EventListeners.forCommand(62, new EditorCommandTask(ctx, ech)),
        ListenerFactory.createListener(ctx, ech),
        SectionActions.createSectionListener(ctx, ech),
        LanguageDirectionHandler.createListener(ctx.getTextPane(), ctx.getEditorPane(), ctx)
    );

    // Listeners are added in the order they appear in the list above.
    for (EventListener l : listeners) ech.broadcaster.addListener(l);
  }
}

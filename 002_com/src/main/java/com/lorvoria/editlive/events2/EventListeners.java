/*
 * Builds a text event listener that passes an event to the given consumer only when its action
 * command equals the chosen id; every other event is silently ignored.
 */
package com.lorvoria.editlive.events2;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.functional.function.Consumer;

/**
 * Helpers for creating event listeners.
 */
public final class EventListeners {
  public static EventListener actionCommandListener(final int actionCommand, final Consumer<TextEvent> listener) {
    return new EventListener() {
      @Override
      public final void raiseEvent(final TextEvent e) {
        if (e.getActionCommand() == actionCommand) listener.perform(e);
      }
    };
  }
}

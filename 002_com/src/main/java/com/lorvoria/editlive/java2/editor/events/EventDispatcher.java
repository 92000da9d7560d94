package com.lorvoria.editlive.java2.editor.events;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events.TextEventBroadcaster;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.util.Collection;
import java.util.Collections;

/**
 * Broadcasts the events of its providers until it is disabled.  Disabling also drops the providers, so resetting
 * does nothing afterwards.
 *
 */
public final class EventDispatcher {
  private final TextEventBroadcaster broadcaster;
  /**
   * Not final because disable swaps it for an empty list.
   */
  private Collection<EventProvider> providers;
  private boolean enabled = true;

  private EventDispatcher(final TextEventBroadcaster broadcaster, final Collection<EventProvider> providers) {
    this.broadcaster = broadcaster;
    this.providers = providers;
  }

  public static EventDispatcher of(final TextEventBroadcaster broadcaster, final Collection<EventProvider> providers) {
    return new EventDispatcher(broadcaster, providers);
  }

  /**
   * Broadcasts provider by provider, each provider's events in the order it returned them.
   */
  public final void dispatch(final EditorPane editorPane) {
    if(enabled) {
      for (final EventProvider provider : providers) {
        for (final TextEvent textEvent : provider.createEvents(editorPane)) {
          broadcaster.broadcastEvent(textEvent);          
        }
      }
    }
  }

  public final void resetAll() {
      for (EventProvider provider : providers) {
        provider.reset();
      }
  }

  /**
   * Nothing sets enabled back to true, so disabling is permanent.
   */
  public final void disable() {
    enabled = false;
    //don't keep the providers in memory when we're disabled.
    providers = Collections.emptyList();
  }
}

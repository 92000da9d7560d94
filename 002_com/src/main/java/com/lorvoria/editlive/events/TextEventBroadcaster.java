package com.lorvoria.editlive.events;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.functional.function.Consumer;

/**
 * An interface designed to allow for consistent broadcasting and listening of editor events.
 */
public interface TextEventBroadcaster extends EventBroadcaster {
    public void addListener(EventListener l);

    /**
     * In EventBroadcasterImpl this registers o as a listener for event id 341; nothing is
     * broadcast by this call.
     */
    public void broadcastFromSource (Consumer<TextEvent> o);

    public void removeListener(EventListener l);

    /**
     * Removes all listeners.
     */
    public void clearListeners();

    public void broadcastEventWithData(int id, Object data);

    /**
     * Broadcasts an event that carries no data.
     */
    void broadcastEmptyEvent();
}

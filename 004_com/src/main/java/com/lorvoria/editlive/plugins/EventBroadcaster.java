package com.lorvoria.editlive.plugins;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

/**
 * Sends editor events to the listeners registered with it; plugins and the bean API use it.
 */
public interface EventBroadcaster {

    void registerBeanEditorListener(EventListener listener);

    void removeBeanEditorListener(EventListener listener);

    void broadcastEvent(TextEvent event);

    /**
     * Broadcasts an event that carries only its id.
     */
    void broadcastSimpleEvent(int eventId);

    void broadcastEventOnSwingThread(TextEvent event);
}

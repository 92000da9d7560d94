package com.lorvoria.editlive.broadcast;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

/**
 * Hands the editor's events to its listeners. Events may be queued; flush and flushEvents deliver
 * the queued ones at once.
 */
public interface Broadcaster {
    void broadcastEvent(TextEvent event);

    void broadcastSimpleEvent(int eventId);

    void addListener(EventListener listener);

    void clearListeners();

    void flushEvents();

    void flush();
}

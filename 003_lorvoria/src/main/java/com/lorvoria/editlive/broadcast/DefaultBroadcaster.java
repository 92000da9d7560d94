package com.lorvoria.editlive.broadcast;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * Queues each event and delivers the queue on the Swing event thread, in the order the events
 * were broadcast. A listener that marks an event handled stops its delivery to later listeners.
 */
public class DefaultBroadcaster implements Broadcaster {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
    private final LinkedList<TextEvent> pending = new LinkedList<TextEvent>();

    public void broadcastEvent(final TextEvent event) {
        synchronized (pending) {
            pending.add(event);
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                flushEvents();
            }
        });
    }

    public void broadcastSimpleEvent(final int eventId) {
        broadcastEvent(new TextEvent(this, eventId, null, -1));
    }

    public void addListener(final EventListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Delivers every queued event now, on the calling thread.
     */
    public void flushEvents() {
        final List<TextEvent> events;
        synchronized (pending) {
            events = new ArrayList<TextEvent>(pending);
            pending.clear();
        }
        for (final TextEvent event : events) {
            for (final EventListener listener : listeners) {
                if (event.isHandled()) {
                    break;
                }
                listener.raiseEvent(event);
            }
        }
    }

    public void flush() {
        flushEvents();
    }
}

package com.lorvoria.editlive.events;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.functional.function.Callback;

import java.awt.event.ActionEvent;

/**
 * Makes the editor's text events: an event code and what goes with it. The factory itself is the
 * events' source.
 */
public final class EventFactory {
    private static final Object SOURCE = EventFactory.class;

    private EventFactory() {
    }

    public static TextEvent create(int code) {
        return new TextEvent(SOURCE, code, null, -1);
    }

    public static TextEvent createEvent(int code) {
        return create(code);
    }

    public static TextEvent create(int code, String text) {
        return new TextEvent(SOURCE, code, text, -1);
    }

    /**
     * The flag goes with the event as the text "true" or "false".
     */
    public static TextEvent create(int code, boolean flag) {
        return create(code, String.valueOf(flag));
    }

    public static TextEvent create(int code, Object value) {
        return new TextEvent(SOURCE, code, value, -1);
    }

    public static TextEvent createEvent(int code, Object value) {
        return create(code, value);
    }

    /**
     * A callback that raises the event on the listener each time an action happens.
     */
    public static Callback<ActionEvent> createCallback(final EventListener listener, final int code, final String text) {
        return new Callback<ActionEvent>() {
            public void perform(ActionEvent e) {
                listener.raiseEvent(create(code, text));
            }
        };
    }
}

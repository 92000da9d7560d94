/*
 * Performing this Swing text action publishes a TextEvent through the Broadcaster given at
 * construction, carrying this action as source plus the fixed event type and data.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.event.ActionEvent;

import javax.swing.text.TextAction;

/**
 * Text action which sends a {@link TextEvent}
 * via the {@link Broadcaster} when
 * {@link #actionPerformed(java.awt.event.ActionEvent)} is called.
 */
public final class BroadcastTextAction extends TextAction {
    private final Broadcaster broadcaster;
    private final int eventType;
    private final Object data;
    public BroadcastTextAction(Broadcaster broadcaster, String name, int eventType) {
        // Passes null data, so events from this action carry no payload.
        this(broadcaster, name, eventType, null);
    }

    public BroadcastTextAction(Broadcaster broadcaster, String name, int eventType, Object data) {
        super(name);
        this.broadcaster = broadcaster;
        this.eventType = eventType;
        this.data = data;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The ActionEvent is ignored, so every call sends the same type and data whichever
        // component fired it.
        broadcaster.broadcastEvent(new TextEvent(this, eventType, data, -1));
    }
}

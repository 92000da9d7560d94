/*
 * Wraps a TextEventBroadcaster so that notifyUpdate sends a simple event with code 5 through it.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.events.TextEventBroadcaster;

public final class AppletEventSender {

    private final TextEventBroadcaster broadcaster;

    public AppletEventSender(TextEventBroadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    public final void notifyUpdate() {
        broadcaster.broadcastSimpleEvent(5);
    }
}

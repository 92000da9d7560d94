/*
 * Sends editor events exactly as DefaultEventBroadcaster does, but runs each of the three
 * broadcast calls inside AccessController.doPrivileged. The dispatch therefore runs with this
 * code's own permissions, not limited by less-privileged callers on the stack, such as applet page
 * code. Listener registration and removal are inherited unchanged.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;

import java.security.AccessController;
import java.security.PrivilegedAction;

public final class AppletEventBroadcaster extends DefaultEventBroadcaster {

    public AppletEventBroadcaster(EditorCommandHandler edCommand) {
        super(edCommand);
    }

    @Override
    public void broadcastEvent(final TextEvent event) {
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            public Void run() {
                // The qualified super call reaches the parent's implementation from inside the
                // anonymous class; an unqualified broadcastEvent here would re-enter this override
                // and recurse without end.
                AppletEventBroadcaster.super.broadcastEvent(event);
                return null;
            }
        });
    }

    @Override
    public void broadcastSimpleEvent(final int eventId) {
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            public Void run() {
                AppletEventBroadcaster.super.broadcastSimpleEvent(eventId);
                return null;
            }
        });
    }

    @Override
    public void broadcastEventOnSwingThread(final TextEvent event) {
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            public Void run() {
                AppletEventBroadcaster.super.broadcastEventOnSwingThread(event);
                return null;
            }
        });
    }
    
}

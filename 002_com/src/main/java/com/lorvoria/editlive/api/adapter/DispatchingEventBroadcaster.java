/*
 * Wraps another EventBroadcaster and forwards every call to it. Listener registration and removal
 * go straight through. Each of the three broadcast methods is wrapped in an anonymous Task and
 * handed to PrivilegedRunner.runPrivileged, which then makes the delegated call.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.o.deferred.ops.PrivilegedRunner;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.functional.core.Task;

/** An event broadcaster that runs each broadcast of the wrapped broadcaster through PrivilegedRunner. */
public final class DispatchingEventBroadcaster implements EventBroadcaster {

    /**
     * The wrapped broadcaster is stored as given, without a null check.
     */
    public final EventBroadcaster broadcaster;

    public DispatchingEventBroadcaster(EventBroadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    @Override
    public final void registerBeanEditorListener(EventListener eventListener) {
        this.broadcaster.registerBeanEditorListener(eventListener);
    }

    @Override
    public final void removeBeanEditorListener(EventListener eventListener) {
        this.broadcaster.removeBeanEditorListener(eventListener);
    }

    @Override
    public final void broadcastEvent(final TextEvent event) {
        // The event is captured by the anonymous Task, which is why the parameter is final. The
        // wrapped broadcaster receives it only when PrivilegedRunner invokes perform.
        PrivilegedRunner.runPrivileged(new Task() {
            @Override
            public final void perform() {
                broadcaster.broadcastEvent(event);
            }
        });
    }

    @Override
    public final void broadcastSimpleEvent(final int eventType) {
        PrivilegedRunner.runPrivileged(new Task() {
            @Override
            public final void perform() {
                broadcaster.broadcastSimpleEvent(eventType);
            }
        });
    }

    @Override
    public final void broadcastEventOnSwingThread(final TextEvent event) {
        // Delivery on the Swing thread is still left to the wrapped broadcaster. This wrapper adds
        // only the privileged run around the call.
        PrivilegedRunner.runPrivileged(new Task() {
            @Override
            public final void perform() {
                broadcaster.broadcastEventOnSwingThread(event);
            }
        });
    }
}

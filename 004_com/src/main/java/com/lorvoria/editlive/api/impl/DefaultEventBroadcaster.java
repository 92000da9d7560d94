/*
 * Forwards broadcasting and listener registration straight to the editor command handler, which
 * does the actual dispatch; this class holds no listeners of its own. AppletEventBroadcaster
 * extends it to wrap the broadcast calls in privileged blocks.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.plugins.EventBroadcaster;

public class DefaultEventBroadcaster implements EventBroadcaster {

    private final EditorCommandHandler edCommand;

    public DefaultEventBroadcaster(EditorCommandHandler edCommand) {
        this.edCommand = edCommand;
    }

    public void broadcastEvent(TextEvent event) {
        edCommand.broadcastEvent(event);
    }

    public void broadcastSimpleEvent(int eventId) {
        edCommand.broadcastSimpleEvent(eventId);
    }

    public void broadcastEventOnSwingThread(TextEvent event) {
        // Running on the Swing thread is handled by the command handler; this class adds no
        // threading.
        edCommand.broadcastEventOnSwingThread(event);
    }
    
    public void registerBeanEditorListener(EventListener listener) {
        edCommand.registerBeanEditorListener(listener);
    }

    public void removeBeanEditorListener(EventListener listener) {
        edCommand.removeBeanEditorListener(listener);
    }
}

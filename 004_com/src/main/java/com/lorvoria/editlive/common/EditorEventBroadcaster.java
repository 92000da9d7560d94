package com.lorvoria.editlive.common;

import com.lorvoria.editlive.plugins.EventBroadcaster;

/**
 * This interface is for classes which can broadcast their events to registered editor listeners.
 */
public interface EditorEventBroadcaster extends EventBroadcaster  {
    
    /**
     * Registers a listener for this broadcaster's editor events; removeEditorListener undoes it.
     */
    void registerEditorListener(EventListener l);
    
    void removeEditorListener(EventListener l);
}

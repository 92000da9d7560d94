/*
 * Callback interface through which an EditorEvent reaches a receiver.
 */
package com.lorvoria.editlive.common;

public interface EditorEventListener {
    public void handleEvent(EditorEvent event);
}

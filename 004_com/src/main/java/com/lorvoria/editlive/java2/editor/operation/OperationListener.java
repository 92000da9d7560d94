package com.lorvoria.editlive.java2.editor.operation;

/**
 * Notified when the operation manager's operations change.
 */
public interface OperationListener {

    void operationChangeEvent(OperationEvent event);
}

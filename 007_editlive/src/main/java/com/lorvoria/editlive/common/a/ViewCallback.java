package com.lorvoria.editlive.common.a;

/**
 * An interface for views that are asked to confirm undo and redo operations.
 */
public interface ViewCallback
{
    /**
     * Request confirmation before undoing or redoing an operation.
     * 
     * @param args the command arguments.
     * @return true if the view approves, otherwise false.
     */
    boolean confirm(Object[] args);
    
}

package com.lorvoria.editlive.common.a;

/**
 * This represents an editor that can be reverted to correct for the effects of an undo or redo event.
 */
public interface UndoableEditor
{

    /**
     * Called when an undo is performed.
     *
     * @param redoCommand the {@link UndoEntry} being undone.
     */
    public abstract void markUndone(UndoEntry redoCommand);

    /**
     * Called when a redo is performed.
     *
     * @param undoCommand the {@link UndoEntry} being redone.
     */
    public abstract void markRedone(UndoEntry undoCommand);

    /**
     * Identify the editor whilst performing an undo. 
     *
     * @return the target of the edit. 
     */
    public abstract String getTarget();

    /**
     * Character offset for the start of the edit. 
     *
     * @return start offset.
     */
    public abstract int getStart();

    /**
     * Character offset for the end of the edit.
     *
     * @return end offset.
     */
    public abstract int getEnd();

    /**
     * Switch focus to the editor;
     */
    public abstract void requestFocus();

    /**
     * Retrieve the page id.
     * 
     * @return the page id.
     */
    public abstract String getPageId();

}

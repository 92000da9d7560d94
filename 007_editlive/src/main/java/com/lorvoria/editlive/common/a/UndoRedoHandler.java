package com.lorvoria.editlive.common.a;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEvent;
import com.lorvoria.editlive.common.UndoHistory;
import com.lorvoria.editlive.common.UndoObject;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import org.b.c.i;

/**
 * The <code>UndoRedoHandler</code> manages the system's Undo/Redo buffers.
 * The handler maintains a view that implements ViewCallback, to allow that view to react to undos, redos e.t.c. 
 */
public class UndoRedoHandler
{
    /**
     * Log for this class.
     */
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.common.undo.UndoRedoHandler");

    /**
     * Reference to the owning {@link EditorCommandHandler}.
     */
    private EditorCommandHandler handler;

    /**
     * Holds all the undo and redo objects for this page.
     */
    private UndoHistory history = new UndoHistory();
    
    /**
     * Callback into the view.
     */
    private ViewCallback callback;

    /**
     * Default constructor.
     * 
     * @param handler calling {@link EditorCommandHandler}.
     */
    public UndoRedoHandler(EditorCommandHandler handler)
    {
        this.handler = handler;
    }

    /**
     * Set the view callback.
     * 
     * @param callback the view callback
     */
    public void setCallback(ViewCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Get the view callback.
     * 
     * @return the view callback
     */
    public ViewCallback getCallback()
    {
        return this.callback;
    }

    /**
     * Request confirmation from the view before undoing an operation.
     * 
     * @param args the arguments to the command callback.
     * @return true unless the view has explicitly rejected the undo.
     */
    protected boolean confirmWithView(Object[] args)
    {
        // With no callback registered, every undo and redo goes ahead.
        if (this.callback != null)
        {
            return this.callback.confirm(args);
        }
        else
        {
            log.debug("No view callback registered.");
            return true;
        }
    }
    
    /**
     * Take a snapshot of the DOM for this editor.
     * 
     * @return the dom, or <code>null</code> when the editor does not use a DOM.
     */
    protected i snapshotDom()
    {
        // Without an XML filter the entry carries a null snapshot, and undo or redo leaves the DOM
        // alone.
        if (handler.getXmlFilter() != null)
        {
            return handler.getXmlFilter().getDOMClone();
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Save enough state for an undo operation.
     * 
     * @param pageId the page id.
     * @param description description of the operation.
     * @param start start offset for the change.
     * @param end end offset of the change.
     */
    public void recordEdit(String pageId, String description, int start, int end)
    {
        // Only a fresh edit passes true to addUndo; undo and redo pass false when they put entries
        // back.
        UndoEntry undoEntry = new UndoEntry(pageId, handler.getExtraArgs(), description, snapshotDom(), start, end);
        this.history.addUndo(undoEntry, true);
    }

    /**
     * Save the undone state.
     *
     * @param undoable relevant {@link UndoableEditor}
     */
    protected void saveState(UndoableEditor undoable)
    {
        // The current editor state becomes the redo entry, so the description slot holds the
        // editor's target rather than a text description.
        UndoEntry redoEntry = new UndoEntry(undoable.getPageId(), handler.getExtraArgs(), 
                undoable.getTarget(), snapshotDom(), undoable.getStart(), undoable.getEnd());
        
        this.history.addRedo(redoEntry);
    }

    /**
     * Perform an undo operation for this page. <p/> 
     * This defers the interpretation of the undo object to 
     * an application specific {@link UndoableEditor} implementation.
     */
    public void undo()
    {
        // An empty history or an object of another type fails the instanceof test and is only
        // logged.
        UndoObject undoObj = this.history.popUndo();

        if (undoObj instanceof UndoEntry)
        {
            UndoEntry entry = (UndoEntry) undoObj;
            // An entry described exactly as "Cannot Undo" is used up without restoring anything or
            // updating the buttons.
            if (entry.getDescription() != null && entry.getDescription().equals("Cannot Undo"))
            {
                return;
            }
            if (this.confirmWithView(entry.getArgs()))
            {
                String pageId = entry.getPageId();
                // The current state must be saved as a redo entry before the DOM is replaced, or
                // the state being undone could not be redone.
                if ((entry.getPageId() != null))
                {
                    saveState(handler.getCommand(pageId));
                }

                if (handler.getXmlFilter() != null)
                {
                    handler.getXmlFilter().setDOM(entry.getDom());
                }
                
                UndoableEditor undoable = handler.getCommand(entry.getPageId());
                // Revert the edit and indicate the focus should be regained.
                undoable.markUndone(entry);
                undoable.requestFocus();
                // Refreshes the undo and redo buttons now that the history has changed.
                updateState();
            }
            else
            {
                // Undo was blocked by the user therefore re-add it. 
                this.history.addUndo(entry, false);
            }
        }
        else
        {
            log.error("Invalid undo object.");
        }
    }

    /**
     * Perform a redo operation for this page. This defers the interpretation of
     * the undo object to an application specific {@link UndoableEditor} implementation.
     */
    public void redo()
    {
        UndoObject redoObj = this.history.popRedo();

        if (redoObj instanceof UndoEntry)
        {
            UndoEntry redoEntry = (UndoEntry) redoObj;

            // An entry described exactly as "Cannot Redo" is used up without any change.
            if (redoEntry.getDescription() != null && redoEntry.getDescription().equals("Cannot Redo"))
            {
                return;
            }

            if (this.confirmWithView(redoEntry.getArgs()))
            {
                String sPageID = redoEntry.getPageId();

                // The current state goes back on the undo stack before the DOM is replaced, so the
                // redo can itself be undone.
                UndoableEditor undoable = handler.getCommand(sPageID);

                // Add the current state.
                this.history.addUndo(
                        new UndoEntry(sPageID, handler.getExtraArgs(),
                                undoable.getTarget(), snapshotDom(), undoable.getStart(), undoable.getEnd()),
                        false);

                handler.setPreserveState(true);

                if (handler.getXmlFilter() != null)
                {
                    handler.getXmlFilter().setDOM(redoEntry.getDom());
                }

                undoable.markRedone(redoEntry);
                updateState();
            }
            else
            {
                log.debug("Aborting redo.");
                // A rejected redo is put back so it can be tried again.
                this.history.addRedo(redoEntry);
            }
        }
        else
        {
            log.error("Invalid redo object.");
        }
    }

    /**
     * This ensures the state on the GUI buttons are in agreement with the
     * current state tracked by this class.
     */
    public void updateState()
    {
        // Event id 1 carries hasUndo and id 0 carries hasRedo, each as the string "true" or
        // "false".
        this.handler.dispatchEvent(new EditorEvent(this, 1, "" + this.history.hasUndo(), 0));
        this.handler.dispatchEvent(new EditorEvent(this, 0, "" + this.history.hasRedo(), 0));
    }

    /**
     * Undo/Redo is cleared.
     */
    public void clear()
    {
        // No event is sent here, so call updateState to refresh the buttons.
        this.history.clear();
    }
}

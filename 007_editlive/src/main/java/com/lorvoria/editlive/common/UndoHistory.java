package com.lorvoria.editlive.common;

import java.util.LinkedList;
import java.util.List;

/**
 * Two stacks, each capped at 50 entries, with the newest entry at the end of the list. Adding a
 * 51st entry drops the oldest.
 */
public class UndoHistory {
    private List undoList = new LinkedList();
    private List redoList = new LinkedList();
    
    /**
     * Adds an entry to the undo list, keeping at most 50 entries.
     * 
     * @param undoObject the entry to add, must not be null
     * @param clearRedo whether the redo list is cleared
     */
    public void addUndo(UndoObject undoObject, boolean clearRedo) {
        if (undoObject == null) {
            throw new IllegalArgumentException("UndoObject must not be null.");
        }
        undoList.add(undoObject);
        if (undoList.size() > 50) {
            undoList.remove(0);
        }
        // With false, pending redos survive the new undo entry.
        if (clearRedo) {
            redoList.clear();
        }
    }

    public void addRedo(UndoObject undoObject) {
        if (undoObject == null) {
            throw new IllegalArgumentException("UndoObject must not be null.");
        }
        redoList.add(undoObject);
        if (redoList.size() > 50) {
            redoList.remove(0);
        }
    }


	/**
	 * Removes and returns the latest redo entry, or a "Cannot Redo" entry
	 * when the list is empty.
	 */
    public UndoObject popRedo() {
    	// The placeholder has offsets 0 and 0 and is never stored. Use hasRedo to tell it from a
    	// real entry.
    	UndoObject undoObject;
    	if(redoList.size()!=0){
    		undoObject = (UndoObject)(redoList.remove(redoList.size()-1));    		
    	} else {
    		undoObject = new UndoObject("Cannot Redo",0,0);    		
    	}
        return undoObject;
    }
    
    /**
     * Removes and returns the latest undo entry, or a "Cannot Undo" entry
     * when the list is empty.
     */
    public UndoObject popUndo() {
    	// The placeholder has offsets 0 and 0 and is never stored. Use hasUndo to tell it from a
    	// real entry.
    	UndoObject undoObject;
    	if(undoList.size()!=0){
    		undoObject = (UndoObject)(undoList.remove(undoList.size()-1));
    	} else {
    		undoObject = new UndoObject("Cannot Undo",0,0);
    	}
        return undoObject;
    }

    public boolean hasUndo() {
        return undoList.size() > 0;
    }

    public boolean hasRedo() {
        return redoList.size() > 0;
    }

    public void clear() {
        undoList.clear();
        redoList.clear();
    }
}

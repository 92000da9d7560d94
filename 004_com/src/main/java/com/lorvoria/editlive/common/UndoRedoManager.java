package com.lorvoria.editlive.common;

import java.util.LinkedList;

/**
 * The undo and redo stacks of the editor's snapshots.
 */
public class UndoRedoManager {

    private final LinkedList<Object> undos = new LinkedList<Object>();
    private final LinkedList<Object> redos = new LinkedList<Object>();

    /**
     * A new change (clearRedos true) makes the redos meaningless; an undo recorded while redoing
     * keeps them.
     */
    public void addUndo(Object undo, boolean clearRedos) {
        undos.addFirst(undo);
        if (clearRedos) {
            redos.clear();
        }
    }

    public void addRedo(Object redo) {
        redos.addFirst(redo);
    }

    /**
     * Takes the latest undo, or null when there is none.
     */
    public Object undo() {
        return undos.isEmpty() ? null : undos.removeFirst();
    }

    public Object redo() {
        return redos.isEmpty() ? null : redos.removeFirst();
    }

    public boolean canUndo() {
        return !undos.isEmpty();
    }

    public boolean canRedo() {
        return !redos.isEmpty();
    }

    public void clearRedos() {
        redos.clear();
    }

    public void clear() {
        undos.clear();
        redos.clear();
    }
}

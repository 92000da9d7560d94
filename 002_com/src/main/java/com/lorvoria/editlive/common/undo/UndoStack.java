/*
 * Two lists act as the undo and redo stacks, with the end of each list as its top. Each is capped
 * at 50 entries by dropping the oldest, at index 0, after an add. Popping an empty stack returns a
 * sentinel entry instead of throwing, and a push that starts a new branch clears the redo stack.
 */
package com.lorvoria.editlive.common.undo;

import com.lorvoria.editlive.util.core.NullChecks;

import java.util.ArrayList;
import java.util.List;

public final class UndoStack {

  private final List<UndoEntry> undoStack = new ArrayList<UndoEntry>(51);
  private final List<UndoEntry> redoStack = new ArrayList<UndoEntry>(51);

  public final void push(final UndoEntry e, final boolean isNewBranch) {
    NullChecks.checkNotNull(e);
    undoStack.add(e);
    // The 51st push removes the oldest entry, leaving 50.
    if (undoStack.size() > 50) {
      undoStack.remove(0);
    }
    if (isNewBranch) {
      redoStack.clear();
    }
  }

  public final void pushRedo(final UndoEntry e) {
    NullChecks.checkNotNull(e);
    redoStack.add(e);
    if (redoStack.size() > 50) {
      redoStack.remove(0);
    }
  }

  public final UndoEntry popRedo() {
    if (redoStack.isEmpty()) {
      return new UndoEntry("Cannot Redo", null);
    }
    return redoStack.remove(redoStack.size() - 1);
  }

  public final UndoEntry popUndo() {
    if (undoStack.isEmpty()) {
      return new UndoEntry("Cannot Undo", null);
    }
    return undoStack.remove(undoStack.size() - 1);
  }

  public final boolean hasUndo() {
    return !undoStack.isEmpty();
  }

  public final boolean hasRedo() {
    return !redoStack.isEmpty();
  }

  public final void clearRedo() {
    redoStack.clear();
  }

  public final void clear() {
    undoStack.clear();
    redoStack.clear();
  }
}

/*
 * Coordinates undo and redo for an editor. Snapshots of text and EditorState are held as pending
 * until a change is committed, then pushed onto a bounded UndoStack. The marker field is null when
 * no uncommitted change exists and is set by onChange; commitPending returns it to null and
 * records the pending snapshot. Each undo or redo saves the target's current snapshot onto the
 * opposite stack before applying the popped entry, and broadcastState reports both availabilities
 * as events.
 */
package com.lorvoria.editlive.common.undo;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events.TextEventBroadcaster;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.text.pane.EditorState;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Supplier;

public final class UndoManager {

  private final UndoStack history = new UndoStack();

  private String marker;
  private String pendingText;
  private EditorState pendingState;

  private final TextEventBroadcaster broadcaster;
  private final Supplier<EditorPane2> editorSupplier;
  private final Consumer<Boolean> modifiedConsumer;

  public UndoManager(TextEventBroadcaster broadcaster, Supplier<EditorPane2> editorSupplier,
                     Consumer<Boolean> modifiedConsumer) {
    this.broadcaster = broadcaster;
    this.editorSupplier = editorSupplier;
    this.modifiedConsumer = modifiedConsumer;
  }

  public final void recordState(String text, EditorState state) {
    final UndoEntry entry = new UndoEntry(text, state);
    history.push(entry, true);
    broadcaster.broadcastSimpleEvent(230);
  }

  public final void undo() {
    UndoEntry oldValue = history.popUndo();
    // An empty stack returns an entry with the text "Cannot Undo", and only that case skips the
    // swap; the state is broadcast either way.
    if (oldValue.getText() == null || !"Cannot Undo".equals(oldValue.getText())) {
      UndoTarget e = editorSupplier.get();
      final UndoEntry entry = new UndoEntry(e.getText(), e.getState());
      history.pushRedo(entry);
      e.applyUndo(oldValue);
      e.requestFocus();
    }
    broadcastState();
  }

  public final void redo() {
    UndoEntry oldValue = history.popRedo();
    if (oldValue.getText() == null || !"Cannot Redo".equals(oldValue.getText())) {
      UndoTarget e = editorSupplier.get();
      final UndoEntry entry = new UndoEntry(e.getText(), e.getState());
      // Pushing with isNewBranch false keeps the remaining redo entries available.
      history.push(entry, false);
      modifiedConsumer.apply(true);
      e.applyRedo(oldValue);
      broadcastState();
    }
    broadcastState();
  }

  public final void broadcastState() {
    broadcaster.broadcastEvent(new TextEvent(this, 1,
        String.valueOf(history.hasUndo() || marker != null), 0));
    broadcaster.broadcastEvent(new TextEvent(this, 0,
        String.valueOf(history.hasRedo()), 0));
  }

  public final void clear() {
    history.clear();
    marker = null;
  }

  public final void setPendingState(String text, EditorState state) {
    this.pendingText = text;
    this.pendingState = state;
  }

  public final void onChange(UndoTarget e) {
    // The first change after a commit captures the current state and discards any redo history.
    if (marker == null) {
      this.pendingState = e.getState();
      history.clearRedo();
      broadcastState();
    }
    else if (!marker.equals("some string that used to be \"htmlpane\" but was probably only relevant to ELX")) {
      commitPending(e);
    }
    marker = "some string that used to be \"htmlpane\" but was probably only relevant to ELX";
    modifiedConsumer.apply(true);
  }

  public final void commitPending(UndoTarget e) {
    if (marker == null) {
      this.pendingState = e.getState();
    }
    else {
      marker = null;
      // Recording as a new branch clears the redo stack; a fresh pending snapshot is then taken
      // from the target for the next change.
      recordState(pendingText, pendingState);
      broadcastState();
      setPendingState(e.getText(), e.getState());
    }
  }

  public final boolean canUndo() {
    return history.hasUndo();
  }

  public final boolean canRedo() {
    return history.hasRedo();
  }

}

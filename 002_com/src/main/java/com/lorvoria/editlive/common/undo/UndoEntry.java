/*
 * Immutable snapshot pairing editor text with an EditorState; UndoStack also returns one with a
 * fixed text and a null state to signal an empty stack.
 */
package com.lorvoria.editlive.common.undo;

import com.lorvoria.editlive.text.pane.EditorState;

public final class UndoEntry {

  private final EditorState state;
  private final String text;

  public UndoEntry(final String text, final EditorState state) {
    this.state = state;
    this.text = text;
  }

  public final String getText() {
    return text;
  }

  public final EditorState getState() {
    return state;
  }
}

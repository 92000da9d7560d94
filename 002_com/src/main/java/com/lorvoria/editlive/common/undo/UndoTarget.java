/*
 * The editor side of undo: it supplies its current snapshot and applies the entries that
 * UndoManager pops.
 */
package com.lorvoria.editlive.common.undo;

import com.lorvoria.editlive.text.pane.EditorState;

public interface UndoTarget {
  void applyUndo(UndoEntry v);

  void applyRedo(UndoEntry v);

  String getText();

  EditorState getState();

  void requestFocus();
}

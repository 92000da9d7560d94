package com.lorvoria.editlive.java2.editor.clipboard.fixer;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.UndoObject;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.RemoveOperation;

import java.util.Collection;
import java.util.Iterator;

/**
 * Deals with the case, where we cut/copy from the editor,
 * and there are existing Remove Operations in the cut/copied range.
 * Cos we don't like Remove Operations in the plain text, we remove them, copy the text
 * then do an undo to add the Operations back in.
 */
public class FixCopyForTrackChanges {

  private final EditorCommandHandler edCommand;

  private boolean areRemovesInRange;

  private UndoObject undoObject;

  public FixCopyForTrackChanges(EditorCommandHandler edCommand) {
    this.edCommand = edCommand;
    this.areRemovesInRange = false;
  }

  /**
   * Call this before the copy and postCopy after it, since postCopy puts back the snapshot taken
   * here. Both do nothing unless init found a RemoveOperation.
   */
  public void preCopy() {
    if (areRemovesInRange) {
      edCommand.broadcastSimpleEvent(232);
      EPane source = edCommand.getStoredEditor();
      // The snapshot is taken before the second event is broadcast, so postCopy restores the text
      // and caret as they were before that event.
      undoObject = new UndoObject(source.getText(), source.getCaretState());

      edCommand.broadcastSimpleEvent(313);
    }
  }

  public void postCopy() {
    if (areRemovesInRange) {
      edCommand.getStoredEditor().restoreStateFromUndo(undoObject);
      edCommand.broadcastSimpleEvent(233);
    }
  }

  /**
   * Only ever sets the flag to true and stops at the first RemoveOperation. Once set, the flag
   * stays set for the life of this object.
   */
  public void init(int rangeStart, int rangeEnd) {
    Collection operationsInRange = edCommand.getStoredEditor().getOperationManager().getOperationsInRange(rangeStart, rangeEnd);
    if (!operationsInRange.isEmpty()) {
      for (Object anOperationsInRange : operationsInRange) {
        Operation operation = (Operation) anOperationsInRange;
        if (operation instanceof RemoveOperation) {
          areRemovesInRange = true;
          return;
        }
      }
    }
  }
}

/*
 * Runs a piece of editor work and, when the given range holds a structural operation, captures the
 * pane's document and selection state first and restores it afterwards, so the caller gets the
 * work's result while the document is put back as it was.
 */
package com.lorvoria.editlive.util.core.workaround;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.undo.Snapshot;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.StructuralOperation;
import com.lorvoria.functional.function.Supplier;

import java.util.Collection;
import java.util.Iterator;

/**
 * Wrapper around editor commands so that we can take a snapshot, run the command, and restore the snapshot.
 */
public final class CommandTransaction {

  private final EditorCommandHandler handler;
  private Snapshot snapshot;
  /**
   * Set by run once a structural operation is found in the range; restore reads it to decide
   * whether to replay the snapshot.
   */
  private boolean hasStructuralOp;

  public CommandTransaction(final EditorCommandHandler handler) {
    this.handler = handler;
    this.hasStructuralOp = false;
  }

  public final <T> T run(final int start, int end, final Supplier<T> work) {
    for (final Operation op: handler.getEPane().getOperationManager().getOperationsInRange(start, end)) {
      if (op instanceof StructuralOperation) {
        hasStructuralOp = true;
        break;
      }
    }
    if (hasStructuralOp) {
      handler.broadcaster.broadcastSimpleEvent(232);
      final EditorPane2 ePane = handler.getEPane();
      snapshot = new Snapshot(ePane.getDocumentState(), ePane.getSelectionState());
      handler.broadcaster.broadcastSimpleEvent(313);
    }
    try {
      return work.get();
    } finally {
      // Being in finally, the snapshot is restored even when the work throws; a normal result is
      // computed before the restore runs.
      restore();
    }
  }

  private void restore() {
    if (hasStructuralOp) {
      handler.getEPane().restoreSnapshot(snapshot);
      handler.broadcaster.broadcastSimpleEvent(233);
    }
  }

}

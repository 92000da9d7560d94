/*
 * Runs an export callback while the stored editor's content is protected. performExport calls init
 * to scan the range for remove operations, then preCopy to snapshot text and caret state, then the
 * extractor, then postCopy to restore that snapshot. The flag and snapshot fields are shared by
 * every call on one instance, so overlapping exports would overwrite each other's snapshot.
 */
package com.lorvoria.editlive.util.core.fixers;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.UndoObject;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.RemoveOperation;
import com.lorvoria.functional.closures.Thunk;

import java.util.Collection;

/**
 * Wraps an export operation so that, when remove operations lie in the exported range,
 * the editor state is saved before the export and restored afterwards.
 */
public class TrackChangesExportFixer {

    private UndoObject undoObject;

    private final EditorCommandHandler edCommand;

    private boolean areRemovesInRange;

    public TrackChangesExportFixer(EditorCommandHandler edCommand) {
        this.edCommand = edCommand;
        this.areRemovesInRange = false;
    }

    public <T> T performExport(int rangeStart, int rangeEnd, Thunk<T> extractor)  {
        init(rangeStart, rangeEnd);
        preCopy();
        try {
            return extractor.get();
        } finally {
            postCopy();
        }
    }

    private void preCopy() {
        if (areRemovesInRange) {
            edCommand.broadcastSimpleEvent(232);
            EPane source = edCommand.getStoredEditor();
            // The snapshot is taken between the two broadcasts. postCopy reads undoObject only
            // when the same flag is true, so it never restores a missing snapshot.
            undoObject = new UndoObject(source.getText(), source.getCaretState());
            edCommand.broadcastSimpleEvent(313);
        }
    }

    private void postCopy() {
        if (areRemovesInRange) {
            edCommand.getStoredEditor().restoreStateFromUndo(undoObject);
            edCommand.broadcastSimpleEvent(233);
        }
    }

    /**
     * Stops at the first RemoveOperation. An empty range leaves the flag false.
     */
    private void init(int rangeStart, int rangeEnd) {
        // Reset first so that a result from a previous export on this instance never carries over.
        areRemovesInRange = false;
        final Collection<Operation> operationsInRange = edCommand.getStoredEditor().getOperationManager().getOperationsInRange(rangeStart, rangeEnd);
        if (operationsInRange.isEmpty()) {
            return;
        }

        for (Object o : operationsInRange) {
            Operation op = (Operation) o;

            if (op instanceof RemoveOperation) {
                areRemovesInRange = true;
                break;
            }
        }
    }
}

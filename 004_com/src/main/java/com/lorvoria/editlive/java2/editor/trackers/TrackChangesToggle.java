/*
 * Reports whether the current selection overlaps tracked-change operations, as one event per call.
 * It asks the operation manager for the operations to render between the selection start and end.
 * An empty result gives event 299 with no data; otherwise event 298 carries that collection.
 */
package com.lorvoria.editlive.java2.editor.trackers;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.util.Collection;
import java.util.Collections;

public class TrackChangesToggle implements Toggle {
    private final OperationManager _manager;

    public TrackChangesToggle(OperationManager manager) {
        _manager = manager;
    }

    public Collection getUpdateEvent(HTMLPane editor) {
        Collection operationsForRange = _manager.getOperationsToRenderInRange(editor.getSelectionStart(), editor.getSelectionEnd());
        // 299: no tracked change in the selection, 298: selection contains tracked changes
        TextEvent event = (operationsForRange.isEmpty()) ? createEvent(299, null)
                          : createEvent(298, operationsForRange);
        return Collections.singleton(event);
    }

    private TextEvent createEvent(int eventType, Collection ops) {
        return new TextEvent(this, eventType, ops, -1);
    }

    /**
     * No state is cached, so invalidation has no effect; every call queries the manager again.
     */
    public void invalidateState() {
    }
}

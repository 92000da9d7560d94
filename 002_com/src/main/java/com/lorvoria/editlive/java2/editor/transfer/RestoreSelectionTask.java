package com.lorvoria.editlive.java2.editor.transfer;

import com.lorvoria.editlive.view.pane.DraggedContent;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.core.Task;

/**
* Task to update the editors selection based on what was originally selected. This is a task so
* that it can be passed to a call to postTask.
*/
final class RestoreSelectionTask extends Task {
    private EditorPane editorPane;
    private DraggedContent draggedContent;

    RestoreSelectionTask(final EditorPane editorPane, final DraggedContent draggedContent) {
        this.editorPane = editorPane;
        this.draggedContent = draggedContent;
    }

    @Override
    public final void perform() {
        // Runs when the posted task executes, after importData has already returned false for the
        // drop.
        editorPane.restoreSelection(draggedContent);
    }
}

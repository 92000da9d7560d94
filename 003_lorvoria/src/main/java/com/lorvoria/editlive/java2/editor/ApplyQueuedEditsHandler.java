package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.editlive.java2.editor.table2.TableCellSplitter;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Pair;

/**
 * A callback that runs a TableCellSplitter for each (Integer, Boolean) pair,
 * then refocuses the design pane and updates the toolbar.
 */
final class ApplyQueuedEditsHandler extends Callback {

    private EditorPane editorPane;

    ApplyQueuedEditsHandler(EditorPane editorPane) {
        this.editorPane = editorPane;
    }

    public final void perform(Object result) {
        Maybe<Pair> action = (Maybe<Pair>) result;
        // Iterating the Maybe splits at most once; when it holds no pair, only the refocus,
        // toolbar update and editing restore below run.
        for (Pair pair : action) new TableCellSplitter().split(editorPane.documentModifier, editorPane.designPane, (Integer) pair.first, (Boolean) pair.second);
        editorPane.designPane.requestFocus();
        editorPane.updateToolbar();

        editorPane.restoreEditing();
    }
}

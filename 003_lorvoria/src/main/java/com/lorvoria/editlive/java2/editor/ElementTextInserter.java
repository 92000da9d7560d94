/*
 * Replaces an element's content with the given text by running a ReplaceElementCommand built with
 * this handler.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.editlive.util.core.OperationUtils;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.api.BiCallback;

import javax.swing.text.Element;

final class ElementTextInserter extends BiCallback {

    final EditorPane editorPane;

    ElementTextInserter(EditorPane editorPane) {
        this.editorPane = editorPane;
    }

    @Override
    public final void perform(Object element, Object text) {
        Action2 command = new ReplaceElementCommand(this, (Element) element, (String) text);

        // Inside an open transaction the command runs directly as part of it. Otherwise
        // runInOperation wraps it, using the pane's trackChanges setting and document modifier.
        if (editorPane.documentModifier.isInTransaction()) {
            command.perform();
        } else {
            OperationUtils.runInOperation(editorPane, editorPane.trackChanges, editorPane.documentModifier, command);
        }
    }
}

/*
 * Uses the given Integer as the code pane's top margin, with the other three sides set to zero,
 * then updates the design pane's layout.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.functional.function.Callback;

import java.awt.Insets;

final class MarginUpdater extends Callback {

    private EditorPane editorPane;

    MarginUpdater(EditorPane editorPane) {
        this.editorPane = editorPane;
    }

    @Override
    public final void perform(Object item) {
            editorPane.codePane.setMargin(
                new Insets(
                        (Integer) item,
                        0,
                        0,
                        0
                )
        );
        // preferenceChanged with a null child and height true marks the design root view's
        // preferred height as changed.
        editorPane.designPane.getRootView().preferenceChanged(null, false, true);
    }
}

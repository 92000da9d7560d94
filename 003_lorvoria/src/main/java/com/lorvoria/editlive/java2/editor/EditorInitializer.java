/*
 * Creates a CustomHtmlEditorKit, builds a new pane document from it that uses the kit's parser,
 * and returns the kit.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.functional.function.Supplier;

final class EditorInitializer extends Supplier {

    private EditorPane editorPane;

    EditorInitializer(EditorPane editorPane) {
        this.editorPane = editorPane;
    }

    @Override
    public final Object get() {
        CustomHtmlEditorKit customHtmlEditorKit = CustomHtmlEditorKit.create(editorPane.commandHandler, editorPane.documentModifier);
        editorPane.document = editorPane.createDocument(customHtmlEditorKit);
        editorPane.document.setParser(customHtmlEditorKit.getParser());
        // HTMLDocument's token threshold sets how many parsed tokens are buffered before the
        // element structure is updated during a load.
        editorPane.document.setTokenThreshold(100);

        if (!editorPane.hasUnsavedSource()) editorPane.restoreEditing();

        return customHtmlEditorKit;
    }
}

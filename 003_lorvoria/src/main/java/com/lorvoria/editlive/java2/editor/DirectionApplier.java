/*
 * Replaces the pane's document with a new one from the document factory and reads the stored HTML
 * into it. In full document mode, when the command handler has a direction, a dir attribute is
 * added to the body start tag before reading.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.editlive.html.check.TagDetector;
import com.lorvoria.editlive.clipboard.convert.ClipboardConverter;
import com.lorvoria.functional.function.Action2;

final class DirectionApplier extends Action2 {

    private String html;
    private EditorPane editorPane;

    DirectionApplier(EditorPane editorPane, String html) {
        this.editorPane = editorPane;
        this.html = html;
    }

    public final void perform() {
        // A fresh document is created before every read, so a second call does not read on top of
        // the first call's content.
        editorPane.document = editorPane.createDocument(editorPane.documentFactory);
        String resolvedHtml = html;

        String direction = editorPane.commandHandler.getDirection();

        // In full document mode with a direction set, add a dir attribute to the body tag.
        if (editorPane.editorMode.isFullDocument() && direction != null && TagDetector.containsTag("body", html)) {
            String lowerHtml = html.toLowerCase();
            // Finds the first '>' at or after the body tag in the lowercased copy and inserts just
            // before it. For example, '<html><body class=x>' with direction RTL becomes
            // '<html><body class=x dir='rtl'>'.
            int insertIndex = lowerHtml.indexOf('>', ClipboardConverter.indexOfTag("<body", lowerHtml));
            resolvedHtml = html.substring(0, insertIndex) + " dir='" + direction.toLowerCase() + '\'' + html.substring(insertIndex);
        }

        editorPane.readHtml(editorPane.document, resolvedHtml);
    }
}

package com.lorvoria.editlive.ui.design;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;

/**
 * What the editor's own commands read from the design pane.
 */
public interface EditorPaneInternal
{
    EditorDocument getEditorDocument();

    EditorCaret getEditorCaret();
}

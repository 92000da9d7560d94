/*
 * Editor operations the undo handler relies on: snapshotting text and caret, applying undo or redo
 * snapshots, and regaining focus.
 */
package com.lorvoria.editlive.common.undo;

import com.lorvoria.editlive.common.UndoObject;
import com.lorvoria.editlive.java2.editor.caret.ECaret;

public interface UndoableView {
    void undo(UndoObject undoObj);

    void redo(UndoObject undoObj);

    String getText();

    int getSelectionStart();

    int getSelectionEnd();

    ECaret.CaretState getCaretState();

    void requestFocus();

    String getLorvoriaID();
}

/*
 * Consumer that receives a ListResult from the list dialog and passes a ListApplyAction for it to
 * the editor context's run method. Its pane field is read later by that action and by its
 * callback.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.lists.ListResult;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Consumer;

final class ListCreateCallback extends Consumer {
    final EditorPane pane;
    private EditorPane2.EditorContext editor;
    ListCreateCallback(EditorPane2.EditorContext editor, EditorPane pane) {
        this.editor = editor;
        this.pane = pane;
    }
    @Override
    public final void perform(final Object listResultO) {
        final ListResult list = (ListResult)listResultO;
        editor.run(new ListApplyAction(this, list));
    }
}

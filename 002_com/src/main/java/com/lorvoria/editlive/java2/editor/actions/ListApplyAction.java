/*
 * Task that applies a dialog's ListResult through the pane's document modifier. When a list type
 * is present, ListApplyCallback does the work; otherwise NoListTypeAction only logs.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.lists.ListResult;
import com.lorvoria.functional.core.Task;

final class ListApplyAction extends Task {
    final ListCreateCallback owner;
    final ListResult list;

    ListApplyAction(ListCreateCallback owner, ListResult list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public final void perform() {
        // The modifier is fetched when the task runs, and the same instance is handed to the
        // callback.
        final DocumentModifier modifier = owner.pane.getDocumentModifier();
        list.listType.ifSomeElse(new ListApplyCallback(this, modifier), new NoListTypeAction());
    }
}

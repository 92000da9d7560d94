/*
 * Runs one embed search for the dialog's current text and, for each result it yields, queues an
 * ApplyResultTask on EditorDispatch.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.oembed.EmbedResult;
import com.lorvoria.functional.core.Task;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.editor.tasks.EditorDispatch;

import java.util.List;

/**
 * Task used to perform the state update function used when searching for embeds.
 */
final class SearchTask extends Task {
    private List matches;
    final MediaEmbedDialog$1 outer;

    SearchTask(final MediaEmbedDialog$1 outer, final List matches) {
        this.outer = outer;
        this.matches = matches;
    }

    @Override
    public final void perform() {
        // The text is read once and handed to both the search and every ApplyResultTask, so later
        // edits do not mix into this search's results.
        final String value = outer.val$text.getText();
        LoggedOptional<EmbedResult> pair = MediaEmbedDialog.access$1800(outer.val$type, value, outer.val$settings, matches);
        for (EmbedResult result: pair) {
            EditorDispatch.postTask(new ApplyResultTask(this, result, value));
        }
    }
}

/*
 * Applies one matched embed result to the dialog. It passes the result and the searched text on,
 * then derives an EmbedSize from the result and pushes it into the width and height values held by
 * the parent search's outer object.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.java2.editor.media.embed.model.EmbedSize;
import com.lorvoria.editlive.java2.editor.oembed.EmbedResult;
import com.lorvoria.functional.core.Task;

/**
 * Task responsible for applying the result of an actual match.
 */
final class ApplyResultTask extends Task {
    private SearchTask parent;
    private EmbedResult match;
    private String text;

    ApplyResultTask(final SearchTask parent, final EmbedResult match, final String text) {
        this.parent = parent;
        this.match = match;
        this.text = text;
    }

    @Override
    public final void perform() {
        MediaEmbedDialog.access$1900(match, text, this.parent.outer.val$giveUpAfter, this.parent.outer.val$type);

        // From here on, match names this size, and the embed result stays reachable as this.match.
        final EmbedSize match = MediaEmbedDialog.getSize(this.match);

        MediaEmbedDialog.access$2000(this.parent.outer.val$width, match);

        MediaEmbedDialog.access$2200(this.parent.outer.val$height, match,
                                         MediaEmbedDialog.access$2100(this.parent.outer.val$height));
    }
}

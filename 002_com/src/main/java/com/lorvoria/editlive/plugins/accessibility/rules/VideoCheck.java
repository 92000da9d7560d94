package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.embed.EmbedElements;
import com.lorvoria.editlive.java2.editor.embed.media.type.EmbedSize;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Checkpoint;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagAaCheckpoints;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagCheckpoints;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/**
 * Checks on videos to ensure they meet accessibility standards.
 */
public final class VideoCheck implements AccessibilityCheck {

    @Override
    public final List<CheckResult> check(Element el, DocumentManager dm, Charset docCharset, boolean wholeDocumentOnly) throws BadLocationException {
        // Only embed divs whose data-lorvoria-embed value equals EmbedSize.VIDEO's value qualify.
        // Comparing from the constant side makes a missing attribute a plain non-match. Such
        // videos are reported against four caption and media checkpoints.
        final boolean isEmbedDiv = EmbedElements.isEmbedDiv(el);
        final Object size = el.getAttributes().getAttribute("data-lorvoria-embed");
        if (isEmbedDiv && EmbedSize.VIDEO.getValue().equals(size)) {
            return Checkpoint.findIssues(el, WcagCheckpoints.captionsCheckpoint(),
                    WcagCheckpoints.audioDescription(),
                    WcagAaCheckpoints.captionsRealTime(),
                    WcagAaCheckpoints.mediaAlternatives());
        }
        return Collections.emptyList();
    }

    @Override
    public final List<CheckResult> checkEnd(DocumentManager dm, boolean wholeDocumentOnly) throws BadLocationException {
        return Collections.emptyList();
    }

    @Override
    public final void configure(ConfigItem config) {
    }
}

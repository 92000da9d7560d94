/*
 * Reports a missing TITLE element, only when whole documents are being checked. check notes a
 * TITLE in titleSeen, and checkEnd, called after every element has been visited, reports
 * bypassBlocks at the document end when none was noted.
 */
package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Checkpoint;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagCheckpoints;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Checks for missing title tags. Only relevant when editing full documents.
 */
public final class MissingTitleCheck implements AccessibilityCheck {

    private boolean titleSeen;

    @Override
    public final List<CheckResult> check(Element el, DocumentManager dm, Charset docCharset, boolean wholeDocumentOnly) throws BadLocationException {
        final HTML.Tag tag = dm.getElementInfo(el).getTag();
        if (tag == HTML.Tag.TITLE) {
            // During fragment checks a TITLE is ignored, and the guard in checkEnd skips the
            // report as well.
            if (wholeDocumentOnly) {
                titleSeen = true;
            }
        }
        return Collections.emptyList();
    }

    @Override
    public final List<CheckResult> checkEnd(DocumentManager dm, boolean wholeDocumentOnly) throws BadLocationException {
        if (!titleSeen && wholeDocumentOnly) {
            Checkpoint bypassBlocks = WcagCheckpoints.bypassBlocks();
            // Built directly with a null element, since the issue belongs to the document rather
            // than any element.
            return Collections.singletonList(CheckResult.create(dm.getDocument().getEndPosition(), null, bypassBlocks));
        }
        // Whichever branch runs, titleSeen is false afterwards, so the next pass starts unset.
        titleSeen = false;
        return Collections.emptyList();
    }

    @Override
    public final void configure(ConfigItem config) { }
}

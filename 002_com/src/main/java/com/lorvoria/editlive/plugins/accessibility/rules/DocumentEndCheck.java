/*
 * Reports two document-level checkpoints at the document's end position, but only when no
 * block-level tag was met since the last HTML root element. check never reports anything itself;
 * it only updates the inBlock flag, which checkEnd reads once the pass has visited every element.
 */
package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Checkpoint;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagAaCheckpoints;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagCheckpoints;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Check that runs a check at the end of the document.
 */
public final class DocumentEndCheck implements AccessibilityCheck {
    
    /**
     * Set by any block tag and cleared only when an HTML root element is visited, never by
     * checkEnd.
     */
    private boolean inBlock;

    @Override
    public final List<CheckResult> check(Element el, DocumentManager dm, Charset docCharset, boolean wholeDocumentOnly) throws BadLocationException {
        final HTML.Tag tag = dm.getElementInfo(el).getTag();
        if (tag == HTML.Tag.HTML) {
            inBlock = false;
        } else if (EditLiveUtils.isBlock(tag)) {
            inBlock = true;
        }
        return Collections.emptyList();
    }

    @Override
    public final List<CheckResult> checkEnd(DocumentManager dm, boolean wholeDocumentOnly) throws BadLocationException {
        // A block tag anywhere after the root suppresses both results.
        if (inBlock) {
            return Collections.emptyList();
        }
        
        Document doc = dm.getDocument();
        // Passes no element, so the results carry only the end position.
        return Checkpoint.collectIssues(null, doc.getEndPosition(), Arrays.asList(WcagCheckpoints.relationshipsCheckpoint(), WcagAaCheckpoints.focusOrder()));
    }

    @Override
    public final void configure(ConfigItem config) { }
}

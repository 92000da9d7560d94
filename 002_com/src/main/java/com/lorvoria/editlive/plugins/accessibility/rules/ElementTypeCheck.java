/*
 * Flags elements whose tag alone triggers a report; only the custom AUDIO tag does so here, with
 * two WCAG checkpoints. It keeps no state, so checkEnd and configure have nothing to do.
 */
package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.htmlparse.CustomTag;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Checkpoint;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagCheckpoints;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/**
 * Checks for element types which can cause accessibility issues by nature.
 */
public final class ElementTypeCheck implements AccessibilityCheck {

    @Override
    public final List<CheckResult> check(Element el, DocumentManager dm, Charset docCharset, boolean wholeDocumentOnly) throws BadLocationException {
        // Any AUDIO element is reported regardless of its attributes or content.
        if(dm.getElementInfo(el).getTag() == CustomTag.AUDIO) {
            // Hands the element and both checkpoints to Checkpoint.findIssues, whose list is
            // returned as is.
            return Checkpoint.findIssues(el, WcagCheckpoints.audioOnlyCheckpoint(),
                    WcagCheckpoints.contrastMinimum());
        }
        return Collections.emptyList();
    }

    @Override
    public final List<CheckResult> checkEnd(DocumentManager dm, boolean wholeDocumentOnly) throws BadLocationException {
        return Collections.emptyList();
    }

    @Override
    public final void configure(ConfigItem config) { }
}

/*
 * Reports per-element checkpoints for UL, OL, DL and BLOCKQUOTE elements, and at the end of each
 * pass a large set of document-level checkpoints with no element or position attached. No state is
 * kept between calls, so the end results depend only on wholeDocumentOnly.
 */
package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Checkpoint;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Section508Checkpoints;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagAaCheckpoints;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagCheckpoints;
import com.lorvoria.either.Option2;
import com.lorvoria.fn.Concatenation;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Checks on list and quote elements to ensure they meet accessibility standards.
 */
public final class ListCheck implements AccessibilityCheck {

    @Override
    public final List<CheckResult> check(Element el, DocumentManager dm, Charset docCharset, boolean wholeDocumentOnly) throws BadLocationException {
        final HTML.Tag tag = dm.getElementInfo(el).getTag();
        if (tag == HTML.Tag.UL || tag == HTML.Tag.OL || tag == HTML.Tag.DL) {
            // All three list kinds share the audioControl checkpoint; BLOCKQUOTE gets
            // sensoryCharacteristics instead.
            return WcagCheckpoints.audioControl().issuesFor(el);
        } else if (tag == HTML.Tag.BLOCKQUOTE) {
            return WcagCheckpoints.sensoryCharacteristics().issuesFor(el);
        }
        return Collections.emptyList();
    }

    @Override
    public final List<CheckResult> checkEnd(DocumentManager dm, boolean wholeDocumentOnly) throws BadLocationException {
        // useOfColor joins the list only as wholeDocumentOnly allows, through
        // Option2.ofConditional; the WCAG A, WCAG AA and Section 508 lists are concatenated after
        // it on every call and collected with null element and null position.
        return Checkpoint.collectIssues(null, null, Concatenation.concat(
                Option2.ofConditional(WcagCheckpoints.useOfColor(), wholeDocumentOnly).toList(),
                WcagCheckpoints.wcagACheckpoints(),
                WcagAaCheckpoints.wcagAaCheckpoints(),
                Section508Checkpoints.sec508Checkpoints()));
    }

    @Override
    public final void configure(ConfigItem config) { }
}

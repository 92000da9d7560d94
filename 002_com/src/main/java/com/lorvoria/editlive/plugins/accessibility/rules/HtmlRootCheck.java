/*
 * Reports the flashingCheckpoint for every HTML root element it is given, with no further test of
 * the element. Other tags produce nothing, and no state is kept, so checkEnd always returns an
 * empty list.
 */
package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagCheckpoints;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Checks on HTML root elements for anything the check can detect, to ensure they meet accessibility guidelines.
 */
public final class HtmlRootCheck implements AccessibilityCheck {

    @Override
    public final List<CheckResult> check(Element el, DocumentManager dm, Charset docCharset, boolean wholeDocumentOnly) throws BadLocationException {
        final HTML.Tag tag = dm.getElementInfo(el).getTag();
        // The condition is the tag alone, so any pass that visits an HTML root element receives
        // this checkpoint's results.
        if (tag == HTML.Tag.HTML) {
            return WcagCheckpoints.flashingCheckpoint().issuesFor(el);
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

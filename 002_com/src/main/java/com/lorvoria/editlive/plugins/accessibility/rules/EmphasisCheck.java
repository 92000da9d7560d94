/*
 * Reports the errorIdentification checkpoint for each run of text that carries bold or italic
 * markup. It keeps no state between calls, so checkEnd always returns an empty list.
 */
package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagCheckpoints;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Checks on emphasis-related tags (B, I).
 */
public final class EmphasisCheck implements AccessibilityCheck {

    @Override
    public final List<CheckResult> check(Element el, DocumentManager dm, Charset docCharset, boolean wholeDocumentOnly) throws BadLocationException {
        if (dm.getElementInfo(el).getTag() == HTML.Tag.CONTENT) {
            AttributeSet s = el.getAttributes();
            if ((s.getAttribute(HTML.Tag.B) != null) || (s.getAttribute(HTML.Tag.I) != null)) {
                return WcagCheckpoints.errorIdentification().issuesFor(el);
            }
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

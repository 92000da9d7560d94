/*
 * Reports the Section 508 frameTitles checkpoint for every OBJECT element, whatever its attributes
 * or content. It keeps no state, so checkEnd and configure do nothing, and other tags always
 * produce an empty list.
 */
package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Section508Checkpoints;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Check on objects, to ensure they meet accessibility guidelines.
 */
public final class ObjectCheck implements AccessibilityCheck {

    @Override
    public final List<CheckResult> check(Element el, DocumentManager dm, Charset docCharset, boolean wholeDocumentOnly) throws BadLocationException {
        if(dm.getElementInfo(el).getTag() == HTML.Tag.OBJECT) {
            // Unlike ImageAltCheck, no alt text is examined; the tag alone decides.
            return Section508Checkpoints.frameTitles().issuesFor(el);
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

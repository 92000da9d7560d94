/*
 * Reports two Section 508 checkpoints for server-side image maps, that is IMG elements with an
 * ISMAP attribute. Elements the document manager marks as unknown custom tags are excluded even
 * when their tag resolves to IMG. No state is kept.
 */
package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Checkpoint;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Section508Checkpoints;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Checks on image maps to ensure they meet accessibility guidelines.
 */
public final class ImageMapCheck implements AccessibilityCheck {

    @Override
    public final List<CheckResult> check(Element el, DocumentManager dm, Charset docCharset, boolean wholeDocumentOnly) throws BadLocationException {
        final ElementInfo elInfo = dm.getElementInfo(el);
        if (elInfo.getTag() == HTML.Tag.IMG && !elInfo.isUnknownCustomTag()) {
            // Only presence matters: any ISMAP value, an empty one included, triggers the report.
            if (null != el.getAttributes().getAttribute(HTML.Attribute.ISMAP)) {
                // tableHeaders and colorContrast are handed to Checkpoint.findIssues together for
                // this element.
                return Checkpoint.findIssues(el, Section508Checkpoints.tableHeaders(),
                        Section508Checkpoints.colorContrast());
            }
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

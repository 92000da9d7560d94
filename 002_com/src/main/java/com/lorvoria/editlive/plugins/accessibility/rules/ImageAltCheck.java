/*
 * Checks that images, image inputs, applets, areas and objects carry alternative text, reporting a
 * WCAG and a Section 508 checkpoint when it is missing. The emptyImageAlt setting read in
 * configure controls whether a blank alt on an IMG is allowed and whether reports are warnings or
 * errors. configure should run before check, since altPolicy is null until then.
 */
package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.objecttag.ObjectTagEditor;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.types.IssueKind;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Checkpoint;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Section508Checkpoints;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagCheckpoints;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Checks on images, objects, applets and areas to ensure they meet accessibility guidelines.
 */
public final class ImageAltCheck implements AccessibilityCheck {
    /**
     * "none" lets an IMG keep a blank alt and "warn" lowers the severity to WARNING; any other
     * value, null included, keeps the strictest behaviour.
     */
    private String altPolicy;

    @Override
    public final List<CheckResult> check(Element el, DocumentManager dm, Charset docCharset, boolean wholeDocumentOnly) throws BadLocationException {
        final HTML.Tag tag = dm.getElementInfo(el).getTag();
        if (tag ==  HTML.Tag.IMG) {
            final Object altAttributeValue = el.getAttributes().getAttribute(HTML.Attribute.ALT);
            if (altAttributeValue == null) {
                return reportIssues(el);
            } else {
                // Blank means empty after trimming, so alt="  " counts: with policy "none" it
                // passes, with "warn" it is reported as a warning.
                if (altAttributeValue.toString().trim().isEmpty() && !"none".equalsIgnoreCase(altPolicy)) {
                    return reportIssues(el);
                }
            }
        }
        else if (tag == HTML.Tag.INPUT && "image".equalsIgnoreCase(String.valueOf(el.getAttributes().getAttribute(HTML.Attribute.TYPE)))) {
            // String.valueOf turns a missing TYPE into "null", which never equals "image", so
            // inputs without a type are skipped.
            return checkAltAttribute(el);
        }
        else if (tag == HTML.Tag.APPLET) {
            return checkAltAttribute(el);
        }
        else if (tag == HTML.Tag.AREA) {
            return checkAltAttribute(el);
        }
        else if (tag == HTML.Tag.OBJECT) {
            // OBJECT alt text is read through ObjectTagEditor using the document charset rather
            // than from the element's attributes, and the "none" policy is not consulted here.
            String altAttributeValue = (String)ObjectTagEditor.getObjectAttributes(null, el, docCharset, null).get(HTML.Attribute.ALT);
            if (altAttributeValue == null || altAttributeValue.trim().isEmpty()) {
                return reportIssues(el);
            }
        }
        return Collections.emptyList();
    }

    private List<CheckResult> checkAltAttribute(Element el)
            throws BadLocationException {
        final Object altAttributeValue = el.getAttributes().getAttribute(HTML.Attribute.ALT);
        // Only an absent or exactly empty alt fails; unlike the IMG branch, whitespace is not
        // trimmed and the policy is ignored.
        if (altAttributeValue == null || "".equals(altAttributeValue)) {
            return reportIssues(el);
        }
        return Collections.emptyList();
    }

    private List<CheckResult> reportIssues(Element el) throws BadLocationException {
        // Both checkpoints share the severity picked from the policy.
        IssueKind kind = "warn".equalsIgnoreCase(altPolicy) ? IssueKind.WARNING : IssueKind.ERROR;

        return Checkpoint.findIssues(el, WcagCheckpoints.nonTextContent(kind),
                Section508Checkpoints.checkpoint(kind));
    }

    @Override
    public final List<CheckResult> checkEnd(DocumentManager dm, boolean wholeDocumentOnly) throws BadLocationException {
        return Collections.emptyList();
    }

    @Override
    public final void configure(ConfigItem config) {
        altPolicy = config.getSettingFromFirstChildItem("accessibilityChecks", "emptyImageAlt");
    }
}

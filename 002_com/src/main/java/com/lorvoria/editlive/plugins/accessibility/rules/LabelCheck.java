/*
 * Tracks text runs marked with a label tag and the form controls that follow them, reporting a
 * checkpoint as the pass moves on. A label run waits in labelElement until an INPUT or TEXTAREA,
 * another label run or an unmarked element arrives. checkEnd reports a label still waiting when
 * the pass ends and resets the state for the next pass. FORM elements are reported separately.
 */
package com.lorvoria.editlive.plugins.accessibility.rules;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.Section508Checkpoints;
import com.lorvoria.editlive.plugins.accessibility.checkpoints.WcagCheckpoints;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Checks on labels to ensure they meet accessibility guidelines.
 */
public final class LabelCheck implements AccessibilityCheck {

    private Element labelElement;

    /**
     * HTML tag used as an attribute key on CONTENT runs, the way Swing stores inline markup.
     */
    private final HTML.Tag labelAttribute;

    /**
     * True only right after an INPUT or TEXTAREA; whenever labelElement is set this is false.
     */
    private boolean labelSeen;

    public LabelCheck(final HTML.Tag labelAttribute) {
        this.labelAttribute = labelAttribute;
    }

    @Override
    public final List<CheckResult> check(Element el, DocumentManager dm, Charset docCharset, boolean wholeDocumentOnly) throws BadLocationException {
        final HTML.Tag tag = dm.getElementInfo(el).getTag();
        if (tag == HTML.Tag.CONTENT && (el.getAttributes().getAttribute(labelAttribute) != null)) {
            if (labelElement == null) {
                labelElement = el;
                labelSeen = false;
            } else {
                // A second label run while one is pending is reported, and the first stays
                // pending.
                return WcagCheckpoints.languageOfPage().issuesFor(el);
            }
        } else if (tag == HTML.Tag.INPUT || tag == HTML.Tag.TEXTAREA) {
            // Any control clears the pending label and is itself reported, whether or not a label
            // preceded it.
            labelElement = null;
            labelSeen = true;
            return WcagCheckpoints.languageOfPage().issuesFor(el);
        } else if (tag == HTML.Tag.FORM) {
            return Section508Checkpoints.formLabels().issuesFor(el);
        } else if (labelElement != null && !labelSeen && el.getAttributes().getAttribute(labelAttribute) == null) {
            labelElement = null;
            labelSeen = false;
            return WcagCheckpoints.languageOfPage().issuesFor(el);
        }
        return Collections.emptyList();
    }

    @Override
    public final List<CheckResult> checkEnd(DocumentManager dm, boolean wholeDocumentOnly) throws BadLocationException {
        // A label still pending at the end is reported. State is cleared on both branches.
        if (labelElement != null && !labelSeen) {
            final Element pending = labelElement;
            labelElement = null;
            labelSeen = false;
            return WcagCheckpoints.languageOfPage().issuesFor(pending);
        } else {
            labelElement = null;
            labelSeen = false;
        }

        return Collections.emptyList();
    }

    @Override
    public final void configure(ConfigItem config) { }
}

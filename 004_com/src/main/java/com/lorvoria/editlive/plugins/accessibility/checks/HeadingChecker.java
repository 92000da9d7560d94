/*
 * Tracks the most recent heading level while elements are visited in document order. It reports an
 * error when a heading goes more than one level deeper than the previous one, and a warning at the
 * end when no heading appeared. The HTML element resets the level to zero, so the scan must pass
 * that element before the first heading for counting to start fresh.
 */
package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

/**
 * Accessibility check that checks headings.
 * <li>Checks that the document contains headings
 * <li>Checks that no heading level is skipped on the way down
 * 
 */
public class HeadingChecker implements AccessibilityCheck {
    private static final HTML.Tag[] HEADINGS = { HTML.Tag.H1, HTML.Tag.H2, HTML.Tag.H3, HTML.Tag.H4, HTML.Tag.H5, HTML.Tag.H6 };
    /**
     * 0 means no heading has been seen since the last HTML element; otherwise it holds 1 to 6, the
     * level of the latest heading.
     */
    private int _headingLevel;
    private final Translator translator;
    public HeadingChecker() {
        translator = new Translator(AccessStrings.class);
    }

    public Collection checkElement(Element el, DocumentManager docManager, String docType, boolean isTableToBeChecked) throws BadLocationException {
        Collection errFound = Collections.EMPTY_LIST;
        HTML.Tag tag = docManager.getElementInfo(el).getTag();
        if (tag == HTML.Tag.HTML) {
            _headingLevel = 0;
        }
        else if (tag == HTML.Tag.H1) {
            _headingLevel = 1;
        } else {
            // i is the 1-based level, and a heading at level i passes when the previous level is
            // at least i - 1. After H2, an H4 gives 2 < 3 and is reported, while an H3 gives 2 <
            // 2, which is false. Moving back up, such as H4 to H2, is never reported.
            for (int i = 1; i <= HEADINGS.length; i++) {
                if (HEADINGS[i - 1] == tag) {
                    if (_headingLevel < (i - 1) ) {
                        errFound = createErrors(el);
                    }
                    // The level is updated even after an error, so the sequence H2, H4, H5 reports
                    // only the H4.
                    _headingLevel = i;
                    break;
                }
            }
        }

        return errFound;
    }

    public Collection endDocument(DocumentManager docManager, String docType, boolean isTableToBeChecked) throws BadLocationException {
        if (_headingLevel == 0) {
            return createEndDocumentErrors(docManager.getDocument());
        }
        return Collections.EMPTY_LIST;
    }

    Collection createEndDocumentErrors(Document doc) {
        return Collections.singletonList(new AccessibilityError(AccessibilityError.WARNING, AccessibilityError.WCAG_PRIORITY_2, AccessibilityError.MANDATORY, 3, 
                5,
                translator.getString(1334), translator.getString(1333), 
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-logical-headings", 
                doc.getEndPosition(), null));
    }

    Collection createErrors(Element el) throws BadLocationException {
        Position start = el.getDocument().createPosition(el.getStartOffset());
        return Collections.singletonList(new AccessibilityError(AccessibilityError.ERROR, AccessibilityError.WCAG_PRIORITY_2, AccessibilityError.MANDATORY, 3, 
                5,
                translator.getString(1332), translator.getString(1333), 
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-logical-headings", start, el));
    }

    /** Nothing to do here! */
    public void updateSettingsFromConfig(ConfigItem cfg) { }
    

}

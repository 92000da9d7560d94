/*
 * Tracks heading depth across the elements of one document to flag headings that skip a level, and
 * at the end flags a document with no headings at all. _headingLevel holds the number of the last
 * heading seen. An HTML element resets it to zero and H1 through H6 set it, so the check depends
 * on receiving elements in document order.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.languages.Languages;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class HeadingChecker implements AccessibilityCheck {

    private final static HTML.Tag[] HEADINGS = {
        HTML.Tag.H1,
        HTML.Tag.H2,
        HTML.Tag.H3,
        HTML.Tag.H4,
        HTML.Tag.H5,
        HTML.Tag.H6
    };

    /**
     * 0 means no heading since the last reset; 1 to 6 is the level of the last heading.
     */
    private int _headingLevel;

    public HeadingChecker() {
        this._headingLevel = 0;
    }

    /**
     * Checks the element and returns a collection of AccessibilityErrors.
     */
    public Collection checkElement(Element el, String encoding) throws BadLocationException {
        Collection errors = Collections.emptyList();
        HTML.Tag tag = ElementUtils.getTag(el);
        if (tag == HTML.Tag.HTML) {
            this._headingLevel = 0;
        }
        else if (tag == HTML.Tag.H1) {
            this._headingLevel = 1;
        }
        else {
            // i is the heading number, so HEADINGS[i - 1] is Hi, and a heading fails only when it
            // lies more than one level below the last one. Example: after H1 (level 1), H3 gives i
            // = 3 and 1 < 2, so an error. H2 after H4 gives 4 < 1, which is false, so going back
            // up is allowed.
            for (int i = 1; i <= HEADINGS.length; i++) {
                if (HEADINGS[i - 1] == tag){
                    if (_headingLevel < (i - 1)) {
                        errors = createError(el);
                    }
                    // The level updates even after an error, so the sequence H1, H3, H4 reports
                    // only H3.
                    _headingLevel = i;
                    return errors;
                }
            }
        }
        return errors;
    }

    /**
     * Adds Accessability Error if no header tag is found.
     */
    public Collection endDocument(Document doc, String encoding) throws BadLocationException {
        // endDocument does not reset the level; only an HTML element does.
        if (_headingLevel == 0) {
            return Collections.singletonList(new AccessibilityError(
                            2,
                            16,
                            64,
                            3, // guideline
                            5, // checkpoint
                            Languages.getString(1334),
                            Languages.getString(1333),
                            "http://www.w3.org/TR/WCAG10-TECHS/#tech-logical-headings",
                            doc.getEndPosition()));
        }
        return Collections.emptyList();
    }

    private Collection createError(Element el) throws BadLocationException {
        Position position = el.getDocument().createPosition(el.getStartOffset());
        AccessibilityError error = new AccessibilityError(
            1,
            16,
            64,
            3, // guideline
            5, // checkpoint
            Languages.getString(1332),
            Languages.getString(1333),
            "http://www.w3.org/TR/WCAG10-TECHS/#tech-logical-headings",
            position);
        return Collections.singletonList(error);
    }

}

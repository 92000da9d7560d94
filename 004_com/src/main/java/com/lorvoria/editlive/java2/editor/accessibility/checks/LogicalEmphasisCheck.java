/*
 * Flags bold and italic text runs as presentational emphasis, with one finding per content element
 * that carries B or I. It keeps no state, and endDocument adds nothing.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class LogicalEmphasisCheck implements AccessibilityCheck {

    public LogicalEmphasisCheck() {
    }

    /**
     * Checks the element and returns a collection of AccessibilityErrors.
     */
    public Collection checkElement(Element el, String encoding) throws BadLocationException {
        if (ElementUtils.getTag(el) == HTML.Tag.CONTENT) {
            AttributeSet attrs = el.getAttributes();
            // Text that is both bold and italic gives one finding, not two. A bold run split
            // across several content elements gives one finding per piece.
            if (attrs.getAttribute(HTML.Tag.B) != null || attrs.getAttribute(HTML.Tag.I) != null) {
                List list = new ArrayList(1);
                // The position marks the start of the run and follows later edits.
                Position position = el.getDocument().createPosition(el.getStartOffset());
                AccessibilityError error = new AccessibilityError(
                                                1,
                                                16,
                                                64,
                                                3,
                                                3,
                                                Languages.getString(1328),
                                                Languages.getString(1329),
                                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-style-sheets",
                                                position);
                list.add(error);
                return list;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Does nothing.
     */
    public Collection endDocument(Document doc, String encoding) throws BadLocationException {
        return Collections.emptyList();
    }

}

/*
 * Emits one manual colour reminder whenever the walk reaches an HTML element. It keeps no state
 * and ignores every other element.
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

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * The ColorCheck reports a manual check, once per document, that information
 * is not conveyed by colour alone.
 */
public class ColorCheck implements AccessibilityCheck {

    /**
     * Adds the colour error when the HTML element is reached.
     */
    public Collection checkElement(Element el, String encoding) throws BadLocationException {
        // A document that never passes an HTML element to this check gets no reminder, since
        // endDocument adds nothing.
        if (ElementUtils.getTag(el) == HTML.Tag.HTML) {
            List errors = new ArrayList(1);
            // The position is null, so the reminder points to no place in the text; the list is
            // sized for this single entry.
            AccessibilityError error = new AccessibilityError(
                                        4,
                                        8,
                                        64,
                                        2,
                                        1,
                                        Languages.getString(1249),
                                        Languages.getString(1250),
                                        "http://www.w3.org/TR/WCAG10-TECHS/#tech-color-convey",
                                        null);
            errors.add(error);
            return errors;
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

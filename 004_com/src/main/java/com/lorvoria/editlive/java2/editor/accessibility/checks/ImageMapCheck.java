/*
 * Flags server-side image maps. An IMG with an ISMAP attribute gets four findings at the image's
 * start: two WCAG-style entries, each paired with a Section 508 entry. It keeps no state, and
 * endDocument adds nothing.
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
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class ImageMapCheck implements AccessibilityCheck {

    public ImageMapCheck() {
    }

    /**
     * Checks the element and returns a collection of AccessibilityErrors.
     */
    public Collection checkElement(Element el, String encoding) throws BadLocationException {
        HTML.Tag tag = ElementUtils.getTag(el);
        // ISMAP counts by its presence alone, whatever its value. Elements that ElementUtils marks
        // as unknown custom tags are skipped even if they carry ISMAP.
        if (tag == HTML.Tag.IMG && !ElementUtils.isUnknownCustomTag(el) && el.getAttributes().getAttribute(HTML.Attribute.ISMAP) != null) {
            // All four findings share this one Position, which follows later edits to the
            // document.
            Position position = el.getDocument().createPosition(el.getStartOffset());
            List errors = new ArrayList();
            // This entry uses one text for both summary and description, and so does its 508
            // partner with section 'e'.
            errors.add(new AccessibilityError(
                                4,
                                8,
                                64,
                                1,
                                2,
                                Languages.getString(1372),
                                Languages.getString(1372),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-redundant-server-links",
                                position));
            errors.add(new AccessibilityError(
                                4,
                                'e',
                                Languages.getString(1393),
                                Languages.getString(1393),
                                position));
            errors.add(new AccessibilityError(
                                2,
                                8,
                                64,
                                9,
                                1,
                                Languages.getString(1382),
                                Languages.getString(1383),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-client-side-maps",
                                position));
            // This entry shares its summary text with the entry above but has its own description.
            errors.add(new AccessibilityError(
                                2,
                                'f',
                                Languages.getString(1382),
                                Languages.getString(1394),
                                position));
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

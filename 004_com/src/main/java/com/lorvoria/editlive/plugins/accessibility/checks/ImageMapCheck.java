/*
 * Looks for IMG elements with an ISMAP attribute, skipping those the element info marks as unknown
 * custom tags, and returns four findings for each. Two are priority-1 items built with two integer
 * arguments and a link, and two are built with a single char code. Nothing is tracked between
 * elements, so the end of the document adds nothing.
 */
package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class ImageMapCheck implements AccessibilityCheck {
    private final Translator translator;
    public ImageMapCheck() {
        translator = new Translator(AccessStrings.class);
    }

    public Collection checkElement(Element el, DocumentManager docManager, String docType, boolean isTableToBeChecked) throws BadLocationException {
        ElementInfo elInfo = docManager.getElementInfo(el);
        HTML.Tag tag = elInfo.getTag();
        if (tag == HTML.Tag.IMG && !elInfo.isUnknownCustomTag()) {
            AttributeSet attrs = el.getAttributes();
            // Only the presence of ISMAP matters; its value is never read.
            if (attrs.getAttribute(HTML.Attribute.ISMAP) != null) {
                return createErrors(el);
            }
        }
        return Collections.EMPTY_LIST;
    }

    Collection createErrors(Element el) throws BadLocationException {
        Position start = el.getDocument().createPosition(el.getStartOffset());
        // The four entries are added in a fixed order and share one Position, so they all point at
        // the image's start offset and move together with edits.
        List errors = new ArrayList();
        String serverMSearchTitle = translator.getString(1372);
        // The same translated text serves as both the title and the description here.
        errors.add(new AccessibilityError(AccessibilityError.MANUAL_CHECK, 
                AccessibilityError.WCAG_PRIORITY_1, AccessibilityError.MANDATORY, 1, 
                2,
                serverMSearchTitle, serverMSearchTitle, "http://www.w3.org/TR/WCAG10-TECHS/#tech-redundant-server-links", start, el));
        errors.add(new AccessibilityError(AccessibilityError.MANUAL_CHECK, 'e', 
                translator.getString(1393), translator.getString(1393), start, el));
        errors.add(new AccessibilityError(AccessibilityError.WARNING, AccessibilityError.WCAG_PRIORITY_1, AccessibilityError.MANDATORY, 9, 
                1,
                translator.getString(1382), translator.getString(1383),
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-client-side-maps", start, el));
        // Reuses the title of the previous warning with its own description, pairing it with the
        // char-coded form of the constructor.
        errors.add(new AccessibilityError(AccessibilityError.WARNING, 'f', 
                translator.getString(1382), translator.getString(1394), start, el));

        return errors;
    }
    
    public Collection endDocument(DocumentManager docManager, String docType, boolean isTableToBeChecked) throws BadLocationException {
        return Collections.EMPTY_LIST;
    }
    /** Nothing to do here! */
    public void updateSettingsFromConfig(ConfigItem cfg) { }
}

/*
 * Emits a single manual-check reminder per scan. It is attached to the element whose tag resolves
 * to HTML.Tag.HTML, and nothing is returned for any other element or at document end. The reminder
 * carries a null Position and only the element, so it is located by element rather than by offset.
 */
package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/** Reports the colour-conveyed-information check once per document, on the <HTML> element. */
public class ColorCheck implements AccessibilityCheck {
    public Collection checkElement(Element el, DocumentManager docManager, String docType, boolean isTableToBeChecked) throws BadLocationException {
        boolean isHead = docManager.getElementInfo(el).getTag() == HTML.Tag.HTML;
        // Every non-HTML element gets the shared immutable empty list, so callers must not add to
        // what this returns.
        return isHead ? createErrors(el) : Collections.EMPTY_LIST;
    }
    
    Collection createErrors(Element el) {
        // A fresh list sized for the one error is built on each call, unlike the immutable empty
        // list returned elsewhere.
        List errors = new ArrayList(1);
        Translator t = new Translator(AccessStrings.class);
        errors.add(new AccessibilityError(AccessibilityError.MANUAL_CHECK, AccessibilityError.WCAG_PRIORITY_1, AccessibilityError.MANDATORY, 2, 
                1,
                t.getString(1249), t.getString(1250), 
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-color-convey", null, el));
        return errors;
    }
    
    public Collection endDocument(DocumentManager docManager, String docType, boolean isTableToBeChecked) throws BadLocationException {
        return Collections.EMPTY_LIST;
    }
    /** Nothing to do here! */
    public void updateSettingsFromConfig(ConfigItem cfg) { }
}

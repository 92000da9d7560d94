package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

/** Look for B and I elements. */
public class LogicalEmphasisCheck implements AccessibilityCheck {

    public Collection checkElement(Element el, DocumentManager docManager, String docType, boolean isTableToBeChecked) throws BadLocationException {
        HTML.Tag tag = docManager.getElementInfo(el).getTag();
        Collection errs = Collections.EMPTY_LIST;
        // Only content runs are examined, since inline tags are stored as attributes there rather
        // than as separate elements; a run that is both bold and italic still gets just one error.
        if (tag == HTML.Tag.CONTENT) { // Look for if this is bold or italic
            AttributeSet atts = el.getAttributes();
            if (atts.getAttribute(HTML.Tag.B) != null || atts.getAttribute(HTML.Tag.I) != null) {
                errs = createErrors(el);
            }
        }
        return errs;
    }

    Collection createErrors(Element el) throws BadLocationException {
        Position start = el.getDocument().createPosition(el.getStartOffset());
        // A new Translator is made for each error rather than held in a field, so many flagged
        // runs mean many instances.
        Translator t = new Translator(AccessStrings.class);
        return Collections.singletonList(new AccessibilityError(AccessibilityError.ERROR, AccessibilityError.WCAG_PRIORITY_2, AccessibilityError.MANDATORY, 3, 
                3,
                t.getString(1328), t.getString(1329), 
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-style-sheets", start, el));
    }

    public Collection endDocument(DocumentManager docManager, String docType, boolean isTableToBeChecked) throws BadLocationException {
        return Collections.EMPTY_LIST;
    }
    /** Nothing to do here! */
    public void updateSettingsFromConfig(ConfigItem cfg) { }
}

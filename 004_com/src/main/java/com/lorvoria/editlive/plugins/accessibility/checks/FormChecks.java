/*
 * Tracks form labels across a scan with two fields: the pending label-bearing content run, and
 * whether a field has followed it. checkElement must see elements in document order, and
 * endDocument must close the scan, because a label still pending there is reported and both fields
 * are cleared for the next document. Every INPUT, TEXTAREA and FORM element also gets its own
 * reminder, whatever the label state.
 */
package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class FormChecks implements AccessibilityCheck {
    private final Translator translator;
    
    public FormChecks() {
        translator = new Translator(AccessStrings.class);
    }
    
    /**
     * Content run carrying ETag.LABEL that has not yet been followed by a field or by another
     * element; null when no label is pending.
     */
    private Element _currLabel;
    private boolean _foundField;

    public Collection checkElement(Element el, DocumentManager docManager, String docType, boolean isTableToBeChecked) throws BadLocationException {
        HTML.Tag tag = docManager.getElementInfo(el).getTag();
        if (tag == HTML.Tag.CONTENT && el.getAttributes().getAttribute(ETag.LABEL) != null) {
            if (_currLabel != null) {
                // A second label arriving while one is pending is reported at the new run, and the
                // earlier label stays pending rather than being replaced.
                return createUnassociatedLabelErrorForTagContent(el);
            }
            _currLabel = el;
            _foundField = false;
            return Collections.EMPTY_LIST;
        }
        // Every INPUT and TEXTAREA is reported whatever came before it. A field ends the pending
        // label.
        if (tag == HTML.Tag.INPUT || tag == HTML.Tag.TEXTAREA) {
            _foundField = true;
            _currLabel = null;
            return createUnassociatedLabelErrorForInputAndTextArea(el);
        }
        if (tag == HTML.Tag.FORM) {
            return createUnassociatedLabelErrorForForm(el);
        }
        // Any other element reached while a label is pending, with no field seen yet, ends that
        // label. The error is anchored to this element, not to the label, and both fields reset.
        // For example, a label run followed by a P element reports the P, while a label run
        // followed by INPUT yields only the field reminder.
        if (_currLabel != null && !_foundField && el.getAttributes().getAttribute(ETag.LABEL) == null) {
            _currLabel = null;
            _foundField = false;
            return createUnassociatedLabelError(el);
        }
        return Collections.EMPTY_LIST;
    }

    Collection createUnassociatedLabelError(Element el) throws BadLocationException {
        Position start = el.getDocument().createPosition(el.getStartOffset());
        return Collections.singleton(new AccessibilityError(AccessibilityError.ERROR, AccessibilityError.WCAG_PRIORITY_2, AccessibilityError.MANDATORY, 12, 
                4,
                translator.getString(1353), translator.getString(1354), 
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-associate-labels", start, el));
    }

    Collection createUnassociatedLabelErrorForForm(Element el) throws BadLocationException {
        Position start = el.getDocument().createPosition(el.getStartOffset());
        // This overload takes a char where the other factories take priority, guideline and
        // checkpoint numbers, the same shape ManualChecks.createError508 uses, and it repeats one
        // text as both title and description.
        return Collections.singleton(new AccessibilityError(AccessibilityError.MANUAL_CHECK, 'n', 
                translator.getString(1370), translator.getString(1370), 
                start, el));
    }
    
    Collection createUnassociatedLabelErrorForInputAndTextArea(Element el) throws BadLocationException {
        Position start = el.getDocument().createPosition(el.getStartOffset());
        return Collections.singleton(new AccessibilityError(AccessibilityError.MANUAL_CHECK, AccessibilityError.WCAG_PRIORITY_2, AccessibilityError.MANDATORY, 10, 
                2,
                translator.getString(1351), translator.getString(1352), 
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-unassociated-labels", start, el));
    }

    Collection createUnassociatedLabelErrorForTagContent(Element el) throws BadLocationException {
        Position start = el.getDocument().createPosition(el.getStartOffset());
        return Collections.singleton(new AccessibilityError(AccessibilityError.MANUAL_CHECK, AccessibilityError.WCAG_PRIORITY_2, AccessibilityError.MANDATORY, 10, 
                2,
                translator.getString(1351), translator.getString(1352), 
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-unassociated-labels", start, el));
    }
    
    public Collection endDocument(DocumentManager docManager, String docType, boolean isTableToBeChecked) throws BadLocationException {
        if (_currLabel != null && !_foundField) {
            // The label is copied before the field is cleared so the error still points at it;
            // _foundField needs no reset on this path because the condition already required it to
            // be false.
            final Element label = _currLabel;
            _currLabel = null;
            return createUnassociatedLabelError(label);
        }
        _currLabel = null;
        _foundField = false;
        
        return Collections.EMPTY_LIST;
    }
    /** Nothing to do here! */
    public void updateSettingsFromConfig(ConfigItem cfg) { }
}

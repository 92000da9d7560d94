package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

/**
 * Stateful check that pairs labels with the fields that follow them. Elements must arrive in
 * document order, and an instance holds state for one document pass at a time.
 */
public class FormChecks implements AccessibilityCheck {

    /**
     * _currLabel is cleared by reaching a field, by the orphan-label branch and by endDocument.
     */
    private Element _currLabel = null;
    private boolean _foundField = false;

    /**
     * Checks the element and returns a collection of AccessibilityErrors.
     */
    public Collection checkElement(Element el, String encoding) throws BadLocationException {
        HTML.Tag tag = ElementUtils.getTag(el);
        // A label is a CONTENT element carrying the ETag.LABEL attribute.
        if (tag == HTML.Tag.CONTENT && el.getAttributes().getAttribute(ETag.LABEL) != null) {
            // a label
            if (_currLabel != null) {
                // more than one label before a field
                Position position = el.getDocument().createPosition(el.getStartOffset());
                Collection errors = new ArrayList();
                AccessibilityError error = new AccessibilityError(
                                                4,
                                                16,
                                                64,
                                                10,
                                                2,
                                                Languages.getString(1351),
                                                Languages.getString(1352),
                                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-unassociated-labels",
                                                position);
                errors.add(error);
                return errors;
            }
            else {
                // Starting a new pending label resets _foundField, so a field seen earlier cannot
                // satisfy this label.
                _currLabel = el;
                _foundField = false;
                return Collections.emptyList();
            }
        }
        else if (tag == HTML.Tag.INPUT || tag == HTML.Tag.TEXTAREA) {
            // Setting the flag first lets the following non-field elements know this label was
            // used.
            _foundField = true;
            _currLabel = null;
            // fields that dont have labels
            Position position = el.getDocument().createPosition(el.getStartOffset());
            // Every INPUT and TEXTAREA gets this error, whether or not a label preceded it.
            AccessibilityError error = new AccessibilityError(
                                            4,
                                            16,
                                            64,
                                            10,
                                            2,
                                            Languages.getString(1351),
                                            Languages.getString(1352),
                                            "http://www.w3.org/TR/WCAG10-TECHS/#tech-unassociated-labels",
                                            position);
            return Collections.singleton(error);
        }
        else if (tag == HTML.Tag.FORM) {
            // Section 508 paragraph (n)
            Position position = el.getDocument().createPosition(el.getStartOffset());
            // Each FORM element yields one Section 508 paragraph 'n' entry; the summary and
            // description use the same text.
            return Collections.singleton(new AccessibilityError(
                                            4,
                                            'n',
                                            Languages.getString(1370),
                                            Languages.getString(1370),
                                            position));
        }
        else {
            // if we have a label and we are now not on a field then any mandatory
            // field should have had a label on this iteration. ie just labels followed by
            // other than a field is an error.
            if (_currLabel != null && _foundField == false && el.getAttributes().getAttribute(ETag.LABEL) == null) {
                // The error points at the orphaned label, not at the current element. The position
                // is taken before _currLabel is cleared.
                Position position = _currLabel.getDocument().createPosition(_currLabel.getStartOffset());
                _currLabel = null;
                _foundField = false;
                //build error
                return Collections.singleton(new AccessibilityError(
                                                1,
                                                16,
                                                64,
                                                12,
                                                4,
                                                Languages.getString(1353),
                                                Languages.getString(1354),
                                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-associate-labels",
                                                position));
            }
        }
        return Collections.emptyList();
    }

    /**
     * Reports a label left without a field at the end of the document.
     */
    public Collection endDocument(Document doc, String encoding) throws BadLocationException {
        // if we have an orphan label only at the end of the document
        // then we should also have an error. ie label at end of full document without
        // a field.
        if (_currLabel != null && _foundField == false) {
            // The position is taken before the fields are reset, so the orphan label is still
            // reported.
            Position position = _currLabel.getDocument().createPosition(_currLabel.getStartOffset());
            _currLabel = null;
            _foundField = false;
            //build error
            return Collections.singleton(new AccessibilityError(
                                            1,
                                            16,
                                            64,
                                            12,
                                            4,
                                            Languages.getString(1353),
                                            Languages.getString(1354),
                                            "http://www.w3.org/TR/WCAG10-TECHS/#tech-associate-labels",
                                            position));
        }
        // Clearing state lets the same instance check the next document from scratch.
        _currLabel = null;
        _foundField = false;
        return Collections.emptyList();
    }

}

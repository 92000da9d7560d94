/*
 * Reports a document that has no TITLE element. checkElement only notes whether a title was seen,
 * and endDocument turns its absence into one finding with no location. _seenTitle applies to one
 * document, so the check relies on endDocument closing each document after its elements.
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
import javax.swing.text.html.HTML;

public class MetaDataCheck implements AccessibilityCheck {

    /**
     * Stays false until a TITLE passes through checkElement; several titles set it just as one
     * does.
     */
    private boolean _seenTitle = false;

    public MetaDataCheck() {
    }

    /**
     * Records whether a TITLE element has been seen.
     */
    public Collection checkElement(Element el, String encoding) throws BadLocationException {
        if (ElementUtils.getTag(el) == HTML.Tag.TITLE) {
            _seenTitle = true;
        }
        return Collections.emptyList();
    }

    /**
     * Adds an error if no title tag exists.
     */
    public Collection endDocument(Document doc, String encoding) throws BadLocationException {
        // Both paths leave the flag false: if no title was seen it is already false, and otherwise
        // it is cleared below, so the next document starts fresh.
        if (_seenTitle == false) {
            return Collections.singleton(new AccessibilityError(
                                            2,
                                            16,
                                            64,
                                            13,
                                            2,
                                            Languages.getString(1388),
                                            Languages.getString(1389),
                                            "http://www.w3.org/TR/WCAG10-TECHS/#tech-use-metadata",
                                            null));
        }
        _seenTitle = false;
        return Collections.emptyList();
    }

}

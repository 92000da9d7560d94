/*
 * Flags elements that are deprecated tags, or that carry deprecated tags as attributes, with at
 * most one finding per element. The tag list is never modified, and the check keeps no
 * per-document state.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.languages.Languages;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class DeprecatedTagsCheck implements AccessibilityCheck {

    /**
     * Order matters: the attribute scan in checkElement reports the first listed tag that it
     * finds.
     */
    private static final List DEPRECATED_TAGS = Arrays.asList(new Object[] {
        HTML.Tag.APPLET,
        HTML.Tag.BASEFONT,
        HTML.Tag.CENTER,
        HTML.Tag.FONT,
        HTML.Tag.ISINDEX,
        HTML.Tag.S,
        HTML.Tag.STRIKE,
        HTML.Tag.U
    });

    /**
     * Returns an AccessibilityError if the element is, or carries, one of the
     * deprecated tags.
     */
    public Collection checkElement(Element el, String encoding) throws BadLocationException {
        HTML.Tag tag = ElementUtils.getTag(el);
        // An element whose own tag is deprecated is reported under that tag, and its attributes
        // are not scanned.
        if (DEPRECATED_TAGS.contains(tag)) {
            return createError(el, tag);
        }
        else {
            // deprecated tags may also be present as attributes of the element
            AttributeSet attrs = el.getAttributes();
            // Swing's HTML model stores inline tags such as FONT or U as attribute keys on content
            // elements, so this loop finds them. For a run carrying both FONT and U, only FONT is
            // reported because it comes first in the list.
            for (Iterator i = DEPRECATED_TAGS.iterator(); i.hasNext();) {
                HTML.Tag next = (HTML.Tag)i.next();
                if (attrs.getAttribute(next) != null) {
                    return createError(el, next);
                }
            }
        }
        return Collections.emptyList();
    }

    private Collection createError(Element el, HTML.Tag tag) throws BadLocationException {
        Position position = el.getDocument().createPosition(el.getStartOffset());
        // The tag's name fills the description, and the one entry is returned as an immutable
        // singleton.
        return Collections.singleton(new AccessibilityError(
            2,
            16,
            64,
            11,
            2,
            Languages.getString(1344),
            Languages.getString(1345, tag.toString()),
            "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-deprecated",
            position));
    }

    /**
     * Does nothing.
     */
    public Collection endDocument(Document doc, String encoding) throws BadLocationException {
        return Collections.emptyList();
    }
}

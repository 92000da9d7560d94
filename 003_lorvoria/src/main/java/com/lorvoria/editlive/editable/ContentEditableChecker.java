/*
 * Decides whether a document position is editable by searching outward for a contenteditable
 * attribute. It checks the character attributes at the position, then nested HTML tag sets there
 * and at the preceding character, then the same search one position back, and finally the
 * paragraph element through AttributeDefaults.EDITABLE_CHECK. Once a defining set is found, only
 * the value 'false', in any case, makes the position read-only. Any exception makes the result
 * false.
 */
package com.lorvoria.editlive.editable;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.util.AttributeDefaults;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class ContentEditableChecker {
    private static Log log = LogFactory.getLog(ContentEditableChecker.class);

    private ContentEditableChecker() {
    }

    private static boolean isContentEditable(AttributeSet sourceElemToDef) {
        // A missing value also counts as editable. A value that is not a String throws a
        // ClassCastException, which isContentEditableAt catches.
        if (!"false".equalsIgnoreCase((String) sourceElemToDef.getAttribute("contenteditable"))) {
            return true;
        }
        return false;
    }

    public static Maybe<Object> getContentEditableValue(final AttributeSet as) {
        return Maybe.fromNullable(as.getAttribute("contenteditable"));
    }

    @SuppressWarnings ({"unchecked", "unchecked"})
    private static AttributeSet findEditableAttributes(EditorDocument doc, int pos, AttributeSet originalAttrs) {
        AttributeSet result = null;
        // Only HTML.Tag keys are examined, because their values hold the attributes of enclosing
        // tags. The first tag that defines contenteditable at pos wins; otherwise the same tag is
        // checked at pos - 1.
        for (Enumeration enumeration = originalAttrs.getAttributeNames(); enumeration.hasMoreElements();) {
            Object object = enumeration.nextElement();
            if (!(object instanceof HTML.Tag)) {
                continue;
            }
            AttributeSet currAttr = (AttributeSet) originalAttrs.getAttribute(object);
            if (currAttr.isDefined("contenteditable")) {
                result = currAttr;
                break;
            }

            // Guards against asking for the character element before the start of the document.
            if (pos - 1 >= 0) {
                currAttr = (AttributeSet) doc.getCharacterElement(pos - 1).getAttributes().getAttribute(object);

                if (currAttr != null && currAttr.isDefined("contenteditable")) {
                    result = currAttr;
                    break;
                }
            }
        }

        return result;
    }

    public static boolean isContentEditableAt(EditorDocument doc, int position) {
        try {
            AttributeSet charAttr = doc.getCharacterElement(position).getAttributes();

            AttributeSet sourceElemToDef = charAttr.isDefined("contenteditable") ? charAttr : findEditableAttributes(doc, position, charAttr);

            if (sourceElemToDef == null) {
                // if position is greater than ZERO..
                // .. that is, it's not at the very beginning of the document

                if (position > 0) {
                    // Repeats the search one character earlier, so together with
                    // findEditableAttributes the lookup can reach back to position - 2.
                    AttributeSet previous = findEditableAttributes(doc, position - 1, doc.getCharacterElement(position - 1).getAttributes());
                    if (previous != null) {
                        return isContentEditable(previous);
                    }
                }

                // no contenteditable found around the position, so check the paragraph's contenteditable value
                Element para = doc.getParagraphElement(position);
                AttributeSet paraAttrs = para.getAttributes();
                return ContentEditableChecker.getContentEditableValue(paraAttrs).satisfies(AttributeDefaults.EDITABLE_CHECK);
            }

            return isContentEditable(sourceElemToDef);
        } catch (Exception e) {
            // Failures are logged at debug level and fall through to false, so a position that
            // cannot be read counts as not editable.
            log.debug("Couldn't check for contenteditable.", e);
        }
        return false;
    }
}

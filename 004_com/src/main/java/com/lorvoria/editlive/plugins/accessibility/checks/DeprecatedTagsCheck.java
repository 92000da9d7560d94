/*
 * Flags deprecated presentational markup with at most one warning per element. It checks the
 * element's own tag first, then whether any deprecated tag appears as an attribute key on the
 * element; Swing HTML documents store inline tags such as FONT or U that way on content runs. Each
 * warning is anchored by a Position taken at the element's start offset.
 */
package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class DeprecatedTagsCheck implements AccessibilityCheck {
    /**
     * List order decides which tag is named when an element carries several; for a run holding
     * both FONT and U, FONT comes first in the list and is the one reported.
     */
    private static final List DEPRECATED_TAGS = Arrays.asList(new Object[] { HTML.Tag.APPLET, HTML.Tag.BASEFONT, HTML.Tag.CENTER, HTML.Tag.FONT, HTML.Tag.ISINDEX,
            HTML.Tag.S, HTML.Tag.STRIKE, HTML.Tag.U });
    
    public Collection checkElement(Element el, DocumentManager docManager, String docType, boolean isTableToBeChecked) throws BadLocationException {
        HTML.Tag tag = docManager.getElementInfo(el).getTag();
        if (DEPRECATED_TAGS.contains(tag)) {
            return createErrors(el, tag);
        }

        AttributeSet atts = el.getAttributes();
        // The loop returns on the first match, so an element never yields more than one warning
        // from this check.
        for (Iterator iter = DEPRECATED_TAGS.iterator(); iter.hasNext();) {
            HTML.Tag deprecatedTag = (HTML.Tag) iter.next();
            if (atts.getAttribute(deprecatedTag) != null) {
                return createErrors(el, deprecatedTag);
            }
        }
        return Collections.EMPTY_LIST;
    }

    Collection createErrors(Element el, HTML.Tag tag) throws BadLocationException {
        // A Position, unlike a raw offset, moves with later edits, so the warning still points at
        // the element's start after text is inserted before it.
        Position start = el.getDocument().createPosition(el.getStartOffset());
        Translator t = new Translator(AccessStrings.class);
        return Collections.singleton(new AccessibilityError(AccessibilityError.WARNING, AccessibilityError.WCAG_PRIORITY_2, AccessibilityError.MANDATORY, 11, 
                2,
                t.getString(1344), t.getString(1345, new String[] { tag.toString() }), 
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-deprecated", start, el));
    }
    
    public Collection endDocument(DocumentManager docManager, String docType, boolean isTableToBeChecked) throws BadLocationException {
        return Collections.EMPTY_LIST;
    }
    /** Nothing to do here! */
    public void updateSettingsFromConfig(ConfigItem cfg) { }
}

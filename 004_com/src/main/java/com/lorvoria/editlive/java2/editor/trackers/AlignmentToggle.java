/*
 * Reports the paragraph alignment at the caret as a single TextEvent carrying one of the alignment
 * codes 16 to 19. It first reads the pane's paragraph attributes. If they give no left, center or
 * right value, it walks from the character element at the selection start up through its parents,
 * asking the style sheet for each element's style attributes until one gives an alignment. No
 * state is kept, so every call produces a fresh event.
 */
package com.lorvoria.editlive.java2.editor.trackers;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class AlignmentToggle implements Toggle {

    public Collection getUpdateEvent(HTMLPane editor) {
        // The paragraph attributes are checked first; the style sheet is consulted only when they
        // yield 16.
        int event = getParagraphAlignment(editor);
        // 16: alignment undefined
        if (event == 16) {
            event = getStyleParagraphAlignment(editor);
        }
        // The event is sent even when the result is still 16 after both lookups.
        return Collections.singleton(new TextEvent(this, event, null, -1));
    }

    protected int getParagraphAlignment(HTMLPane htmlPane) {
        AttributeSet atts = htmlPane.getParagraphAttributes();
        return getAlignmentFromAttributes(atts);
    }

    /* this method digs through every parent of the character element at
     * the selection start, until it finds alignment or until is out of parents
     */
    private int getStyleParagraphAlignment(HTMLPane htmlPane) {
        LorvoriaHTMLDocument htmlDoc = htmlPane.getLorvoriaDocument();
        int returnValue = 16;
        Element eCurrentElement = htmlDoc.getCharacterElement(htmlPane.getSelectionStart());
        while (eCurrentElement != null) {
            // The cast requires the document's style sheet to be a LorvoriaStyleSheet; any other
            // type throws ClassCastException here.
            LorvoriaStyleSheet styleSheet = (LorvoriaStyleSheet)htmlDoc.getStyleSheet();
            AttributeSet atts = styleSheet.getStyleAttributesFor(eCurrentElement);
            // Each step overwrites the result, and the loop stops at the nearest ancestor with a
            // match. For example, text in a p inside a div centered by a style rule gives 16, then
            // 16, then 18, and the result is 18.
            returnValue = getAlignmentFromAttributes(atts);
            if (returnValue != 16) {
                break;
            }
            eCurrentElement = eCurrentElement.getParentElement();
        }
        return returnValue;
    }

    private int getAlignmentFromAttributes(AttributeSet atts) {
        // A CSS text-align value takes priority over an HTML align attribute when both are
        // present.
        Object align = atts.getAttribute(CSS.Attribute.TEXT_ALIGN);
        if (align == null) {
            align = atts.getAttribute(HTML.Attribute.ALIGN);
        }
        return align != null ? parseAlignment(align) : 16;
    }

    // 17: left, 18: center, 19: right, 16: undefined
    private int parseAlignment(Object align) {
        // The comparison is exact and case-sensitive, so "Center" or "justify" falls through to
        // 16.
        return "left".equals(align.toString()) ? 17 :
               ("center".equals(align.toString())) ? 18 :
               ("right".equals(align.toString())) ? 19 :
               16;
    }

    public void invalidateState() {
    }
}

/*
 * Turns the dir attribute found above the paragraph at the selection start into a
 * ComponentOrientation and wraps it in one TextEvent, recomputed on every call with no cached
 * state.
 */
package com.lorvoria.editlive.java2.editor.trackers;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.awt.ComponentOrientation;
import java.util.Collection;
import java.util.Collections;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Reports the text direction of the paragraph at the start of the selection.
 */
public class TextDirectionToggle implements Toggle {

    private static final int TEXT_DIRECTION = 350;

    public Collection<TextEvent> getUpdateEvent(final HTMLPane hTMLPane) {
        final LorvoriaHTMLDocument htmlDoc = hTMLPane.getLorvoriaDocument();
        final Element eCurrentElement = htmlDoc.getParagraphElement(hTMLPane.getSelectionStart());
        // Reads the attribute from the element ElementUtils.getAncestorNotImplied returns for the
        // paragraph, not from the paragraph itself.
        final Element element = ElementUtils.getAncestorNotImplied(eCurrentElement);
        // String.valueOf turns a missing attribute into the text "null", so the check below maps
        // both that and an empty value to UNKNOWN.
        final String dir = String.valueOf(element.getAttributes().getAttribute(HTML.Attribute.DIR));
        return Collections.singleton(wrapIt(dir.length() == 0 || dir.equalsIgnoreCase("null") ?
                ComponentOrientation.UNKNOWN : getActualValue(dir)));
    }

    private ComponentOrientation getActualValue(String dir) {
        // Only "rtl", in any letter case, gives RIGHT_TO_LEFT; any other non-empty value, such as
        // "ltr" or "auto", gives LEFT_TO_RIGHT.
        return dir.equalsIgnoreCase("rtl") ?
            ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT;
    }

    private TextEvent wrapIt(final ComponentOrientation co) {
        return new TextEvent(this, TEXT_DIRECTION, co, -1);
    }

    public void invalidateState() {
    }

}

/*
 * Finds the offset of the next word inside a paragraph element by calling
 * Utilities.getNextWordInParagraph reflectively as a static method, so the receiver is null. When
 * no word follows, the element's last offset is used. On any failure the given offset comes back
 * unchanged, so the caller sees no movement.
 */
package com.lorvoria.reflection.impl.utilities;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.reflection.ReflectionUtils;
import com.lorvoria.reflection.methods.UtilitiesWordMethod;

import java.lang.reflect.Method;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

final class NextWord implements UtilitiesWordMethod {

    private static final Log log = LogFactory.getLog(NextWord.class);
    private static final Method method = ReflectionUtils.getDeclaredMethodOrNullAndLog(Utilities.class, "getNextWordInParagraph", new Class[] {JTextComponent.class, Element.class, int.class, boolean.class});

    public boolean isReady() {
        return method != null;
    }

    public Integer invoke(JTextComponent jTextComponent, Element element, int offset) {
        try {
            // The search starts at offset, or at the element's start when the caller has stepped
            // back onto the previous paragraph's newline to join the two paragraphs.
            int next = (Integer) method.invoke(null, jTextComponent, element, Integer.valueOf(Math.max(offset, element.getStartOffset())), false);
            // getEndOffset is exclusive, so an element spanning 10 to 25 yields 24, its last
            // character.
            if (next == -1) next = element.getEndOffset() - 1;
            return Integer.valueOf(next);
        } catch (Exception e) {
            // Reflection wraps the thrown exception, so its cause is checked. A
            // BadLocationException means no word remains.
            if (e.getCause() instanceof BadLocationException) {
                log.debug("Not deleting next word, no more words available");
            } else {
                log.debug("Could not invoke getNextWordInParagraph.", e);
            }
            return Integer.valueOf(offset);
        }
    }

}

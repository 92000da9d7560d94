/*
 * Finds the start of the previous word inside a paragraph element by calling
 * Utilities.getPrevWordInParagraph reflectively with a null receiver. When no word is found, the
 * element start is used. A failure returns the given offset unchanged.
 */
package com.lorvoria.reflection.impl.utilities;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.reflection.ReflectionUtils;
import com.lorvoria.reflection.methods.UtilitiesWordMethod;

import java.lang.reflect.Method;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

final class PrevWord implements UtilitiesWordMethod {

    private static final Log log = LogFactory.getLog(PrevWord.class);
    private static final Method method = ReflectionUtils.getDeclaredMethodOrNullAndLog(Utilities.class, "getPrevWordInParagraph", new Class[] {JTextComponent.class, Element.class, int.class});

    public boolean isReady() {
        return method != null;
    }
    public Integer invoke(JTextComponent jTextComponent, Element element, int offset) {
        try {
            // Searching from offset - 1 starts at the character just before offset, for example 14
            // when offset is 15.
            int prev = (Integer) method.invoke(null, jTextComponent, element, Integer.valueOf(offset - 1));
            // -1 means no earlier word was found, so the paragraph start is used.
            if (prev == -1) prev = element.getStartOffset();
            return Integer.valueOf(prev);
        } catch (Exception e) {
            log.debug("Could not invoke getPrevWordInParagraph.", e);
            return Integer.valueOf(offset);
        }
    }

}

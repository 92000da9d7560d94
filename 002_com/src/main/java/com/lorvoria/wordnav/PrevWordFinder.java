/*
 * Finds the previous word boundary in a paragraph by reflectively calling Swing's
 * Utilities.getPrevWordInParagraph, which is looked up once at class load. isAvailable reports
 * whether it was found and must be checked before calling findBoundary.
 */
package com.lorvoria.wordnav;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.reflect.ReflectionUtil;
import com.lorvoria.capability.WordBoundaryFinder;

import java.lang.reflect.Method;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

public final class PrevWordFinder implements WordBoundaryFinder {

    private static final Log LOG = LogFactory.getLog(PrevWordFinder.class);

    private static final Method GET_PREV_WORD_METHOD = ReflectionUtil.findMethod(
            Utilities.class, "getPrevWordInParagraph", JTextComponent.class, Element.class, Integer.TYPE);

    public boolean isAvailable() {
        return GET_PREV_WORD_METHOD != null;
    }

    public Integer findBoundary(final JTextComponent textPane, final Element paragraphElement, final int fromPosition) {
        try {
            Number result = (Number) GET_PREV_WORD_METHOD.invoke(
                    null, textPane, paragraphElement, fromPosition - 1);

            // A result of -1 maps to the paragraph's start offset, so a search that finds no
            // earlier word lands at the start of the paragraph.
            return result.intValue() == -1 ? paragraphElement.getStartOffset() : result.intValue();
        }
        catch (Exception e) {
            // Any failure, including a call made when the method was not found, is logged at debug
            // level, and the caller gets fromPosition back unchanged.
            LOG.debug("Could not invoke getPrevWordInParagraph.", e);
        }
        return fromPosition;
    }
}

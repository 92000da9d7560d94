/*
 * Finds the next word boundary in a paragraph by reflectively calling Swing's
 * Utilities.getNextWordInParagraph, which is looked up once at class load. isAvailable reports
 * whether it was found, and callers must check it before calling findBoundary.
 */
package com.lorvoria.wordnav;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.reflect.ReflectionUtil;
import com.lorvoria.capability.WordBoundaryFinder;

import java.lang.reflect.Method;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

public final class NextWordFinder implements WordBoundaryFinder {

    private static final Log LOG = LogFactory.getLog(NextWordFinder.class);

    private static final Method GET_NEXT_WORD_METHOD = ReflectionUtil.findMethod(
            Utilities.class, "getNextWordInParagraph", JTextComponent.class, Element.class, Integer.TYPE, Boolean.TYPE);

    public boolean isAvailable() {
        return GET_NEXT_WORD_METHOD != null;
    }

    public Integer findBoundary(JTextComponent textPane, Element paragraphElement, int fromPosition) {
        try {
            Number result = (Number) GET_NEXT_WORD_METHOD.invoke(
                    null, textPane, paragraphElement, fromPosition + 1, false);

            // A result of -1 maps to the offset one before the paragraph's end offset; for a
            // paragraph ending at 25, that is 24.
            return result.intValue() == -1 ? paragraphElement.getEndOffset() - 1 : result.intValue();
        }
        catch (Exception e) {
            // A BadLocationException cause is logged as no more words, without a stack trace; in
            // every failure case the method falls back to returning fromPosition.
            if (e.getCause() instanceof BadLocationException) {
                LOG.debug("Not deleting next word, no more words available");
            }
            else {
                LOG.debug("Could not invoke getNextWordInParagraph.", e);
            }
        }
        return fromPosition;
    }
}

/*
 * Extracts the list symbol from the markup of a list run. Leading tags are stripped one atom at a
 * time, only the first remaining atom is kept, and everything from the first "&nbsp;" onward is
 * dropped.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.lexer;

import com.lorvoria.editlive.java2.editor.wordimport.soon.atom.AtomMeasurer;
import com.lorvoria.editlive.java2.editor.wordimport.soon.atom.DefaultAtomMeasurer;

public class DefaultSymbolLexer implements SymbolLexer {
    private final AtomMeasurer measurer;

    public DefaultSymbolLexer() {
        measurer = new DefaultAtomMeasurer();
    }

    /**
     * For example, "<span><b>1.</b>&nbsp;x" loses "<span>" and "<b>", is cut at "</b>", and yields
     * "1.".
     */
    public String symbol(String content) {
        String remainder = discardPrefix(content);
        String guts = discardSuffix(remainder);
        return discardNbsp(guts);
    }

    private String discardPrefix(String content) {
        String c = content;
        // Each pass removes one measured tag. A "<" with no '>' after it consumes the rest of the
        // string, which leaves an empty string and ends the loop.
        while (isTag(c)) {
            int length = measurer.measure(c, 0);
            c = c.substring(length);
        }
        return c;
    }

    private boolean isTag(String content) {
        return content.startsWith("<");
    }

    private String discardSuffix(String content) {
        // When the remainder starts with text, this keeps the characters up to the next '<'. An
        // empty remainder measures 0 and gives an empty symbol.
        int length = measurer.measure(content, 0);
        return content.substring(0, length);
    }

    private String discardNbsp(String content) {
        // Only the part before the first "&nbsp;" is the symbol, so "1.&nbsp;&nbsp;" gives "1.".
        int terminator = content.indexOf("&nbsp;");
        if (terminator < 0) {
            return content;
        } else {
            return content.substring(0, terminator);
        }
    }
}

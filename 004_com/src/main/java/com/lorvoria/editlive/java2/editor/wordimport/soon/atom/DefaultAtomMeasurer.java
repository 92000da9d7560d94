/*
 * Measures one atom from an offset: either a tag through its closing '>', or text up to the next
 * '<'.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.atom;

public final class DefaultAtomMeasurer implements AtomMeasurer {
    public int measure(String content, int offset) {
        String remainder = content.substring(offset);
        return measure(remainder);
    }

    private int measure(String content) {
        int close = content.indexOf('>');
        int open = content.indexOf('<');
        int length = content.length();
        // For example, "ab<b>" gives 2 and "<b>x" gives 3; with no '>' at all, the whole remainder
        // counts.
        return open > 0 && open < close
                ? open
                : close >= 0
                ? close + 1
                : length;
    }

}

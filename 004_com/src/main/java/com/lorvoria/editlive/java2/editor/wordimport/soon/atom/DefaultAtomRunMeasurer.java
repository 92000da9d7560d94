/*
 * Measures the next run at the front of the content. A paragraph opening with "<p>" or "<p " runs
 * through its first "</p>"; anything else is a single atom from DefaultAtomMeasurer.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.atom;

public final class DefaultAtomRunMeasurer implements AtomRunMeasurer {
    private static final String CLOSE = "</p>";
    private final AtomMeasurer measurer;

    public DefaultAtomRunMeasurer() {
        measurer = new DefaultAtomMeasurer();
    }

    public int measure(String content) {
        return isParagraph(content)
                ? paragraph(content)
                : measurer.measure(content, 0);
    }

    private int paragraph(String content) {
        int where = content.indexOf(CLOSE);
        // A paragraph with no closing tag takes the rest of the string.
        return where >= 0
                ? where + CLOSE.length()
                : content.length();
    }

    private boolean isParagraph(String content) {
        return content.startsWith("<p>")
                || content.startsWith("<p ");
    }
}

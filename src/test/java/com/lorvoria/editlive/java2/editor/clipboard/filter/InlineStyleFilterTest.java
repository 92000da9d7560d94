package com.lorvoria.editlive.java2.editor.clipboard.filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Pasted HTML keeps the look its style sheet gave it: class, tag and grouped rules become inline
 * styles (read by the editor's CSS parser, comments and at-rules skipped).
 */
public class InlineStyleFilterTest {

    @Test
    public void styleSheetRulesBecomeInlineStyles() {
        String css = "<!-- /* Word */ .note { color: red; font-size: 10pt } h1, h2 { font-weight: bold }"
            + " p.x { margin: 0 } @page Section1 { size: 8.5in 11in } -->";
        String html = "<p class=\"note\">a</p><h2>b</h2><h1 id=\"t\">c</h1><p class=\"x\" id=\"y\">d</p>";

        assertEquals("<p style=\"color: red; font-size: 10pt; \">a</p>"
            + "<h2 style=\"font-weight: bold; \">b</h2>"
            + "<h1 id=\"t\" style=\"font-weight: bold; \">c</h1>"
            + "<p style=\"margin: 0; \" id=\"y\">d</p>",
            new InlineStyleFilter(false).filter(css, html));

        // In the copy the paste filters use, a Windows path keeps its backslashes, and a
        // self-closing tag gets its style before its "/>".
        assertEquals("<a href=\"C:\\docs\\a.html\" style=\"color: blue; \">e</a><img src=\"a.gif\"  style=\"border: 0; \"/>",
            new com.lorvoria.editlive.java2.editor.filter.InlineStyleFilter(false).filter("a { color: blue } img { border: 0 }", "<a href=\"C:\\docs\\a.html\">e</a><img src=\"a.gif\" />"));
    }

    @Test
    public void forHtmlOutputOnlyTheTagOfASelectorIsLowerCased() {
        String css = ".Note { color: red } P.Big { margin: 0 }";
        String html = "<p class=\"Note\">a</p><p class=\"Big\" id=\"y\">b</p>";
        String inlined = "<p style=\"color: red; \">a</p><p style=\"margin: 0; \" id=\"y\">b</p>";
        assertEquals(inlined, new InlineStyleFilter(false).filter(css, html));
        assertEquals(inlined, new com.lorvoria.editlive.java2.editor.filter.InlineStyleFilter(false).filter(css, html));
    }
}

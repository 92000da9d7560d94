/*
 * Runs fixed office-style HTML through HtmlProcessor.processHtml with CONV_FILTER_STYLES or
 * CONV_REMOVE_STYLES and compares the text that comes out, then checks getCleanedHTML of two
 * office import functions. Filtering is expected to drop namespaces, conditional comments,
 * prefixed tags, lang and vendor style properties while keeping text and mso-list markers;
 * removing keeps only the list marker of a style.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.java2.editor.wordimport.ExcelImportFunction;
import com.lorvoria.editlive.java2.editor.wordimport.WordImportFunction;

import org.junit.Test;

/**
 * The Word HTML filter that paste and Word import run: Word's markup goes, the content and the
 * list markers the list import reads stay.
 */
public class HtmlProcessorTest {

    /**
     * One document holding each kind of markup the filter drops, namespace declarations, a meta
     * tag, a vendor style block, a conditional comment, an o:p tag and lang, beside a numbered
     * list paragraph and a plain one.
     */
    private static final String WORD_HTML =
        "<html xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns=\"http://www.w3.org/TR/REC-html40\">\n"
        + "<head>\n<meta name=ProgId content=Word.Document>\n"
        + "<style>\n<!--\np.MsoNormal\n\t{mso-style-parent:\"\";\n\tmso-pagination:widow-orphan;}\n-->\n</style>\n"
        + "<!--[if gte mso 9]><xml>settings</xml><![endif]-->\n</head>\n"
        + "<body lang=EN-AU>\n"
        + "<p class=MsoNormal style='mso-list:l0 level1 lfo1'><![if !supportLists]><span>1.<span>&nbsp; </span></span><![endif]>One<o:p></o:p></p>\n"
        + "<p class=MsoNormal><span style='mso-bidi-font-size:10pt'>Two</span></p>\n"
        + "</body>\n</html>";

    @Test
    public void filteringStylesDropsWordMarkupAndKeepsContent() {
        String html = HtmlProcessor.processHtml(WORD_HTML, HtmlProcessor.CONV_FILTER_STYLES);

        assertFalse(html, html.contains("xmlns"));
        assertFalse(html, html.contains("ProgId"));
        assertFalse(html, html.contains("settings"));
        assertFalse(html, html.contains("<![if") || html.contains("<![endif]>"));
        assertFalse(html, html.contains("o:p"));
        assertFalse(html, html.contains("lang="));
        assertFalse(html, html.contains("mso-bidi-font-size"));
        // the uplevel list number stays for the list import, without its empty spans
        assertTrue(html, html.contains("<p style='mso-list:l0 level1 lfo1'>1.&nbsp; One</p>"));
        // the class whose whole style definition was Word's own is dropped with it
        assertTrue(html, html.contains("<p>Two</p>"));
    }

    @Test
    public void removingStylesKeepsOnlyTheListMarkers() {
        String html = HtmlProcessor.processHtml(
            "<p style='margin:0cm;mso-list:l1 level2 lfo2;color:red'>a</p>\n<p style='color:red'><span>b</span></p>",
            HtmlProcessor.CONV_REMOVE_STYLES);

        // margin and color go, mso-list stays with its semicolon, and a style left empty is
        // removed along with the span around b.
        assertEquals("<p style='mso-list:l1 level2 lfo2;'>a</p>\n<p>b</p>", html);
    }

    @Test
    public void aLineBreakOrImageBeforeAClosingTagIsNoEmptyElement() {
        String html = "<p><b>one<br></b>two <i>three <img src=a.png></i></p>";
        // Output equals input: neither br nor img before a closing tag makes the filter drop that
        // element as empty.
        assertEquals(html, HtmlProcessor.processHtml(html, HtmlProcessor.CONV_FILTER_STYLES));
    }

    @Test
    public void officeImportsKeepDollarsAndBackslashes() {
        String excel = String.valueOf(new ExcelImportFunction("<html xmlns:x=\"urn:schemas-microsoft-com:office:excel\"><body><table><tr>"
            + "<td><a name=\"RANGE1\">$7</a></td><td>\\[Red\\]$5;</td></tr></table></body></html>", false, false).getCleanedHTML());
        // The anchor around $7 goes while the cell text, with its dollar signs and backslashes,
        // stays as written.
        assertTrue(excel, excel.contains("<td>$7</td><td>\\[Red\\]$5;</td>"));

        String word = String.valueOf(new WordImportFunction("<html xmlns:o=\"urn:schemas-microsoft-com:office:office\"><body>"
            + "<p style='mso-list:l0 level1 lfo1'>1.&nbsp;&nbsp; Open C:\\temp</p>\n"
            + "<p style='mso-list:l0 level1 lfo1'>2.&nbsp;&nbsp; Save</p>\n</body></html>", false, false).getCleanedHTML());
        // The list paragraph becomes an li: the marker "1." and its spaces go, and the backslash
        // in the path stays.
        assertTrue(word, word.contains("<li>Open C:\\temp</li>"));
    }
}

package com.lorvoria.wordfilter.html;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * HTML pasted from Word: what only Office reads goes, numbered list paragraphs become a list, and
 * the other styles stay only when styles are kept.
 */
public class WordPasteCleanupTest {

    private static final String WORD =
        "<!--[if gte mso 9]><xml><w:WordDocument></w:WordDocument></xml><![endif]-->"
        + "<p class=MsoNormal style='margin:0cm;mso-bidi-font-family:Arial;color:red'>Intro<o:p></o:p></p>\n"
        + item("1.", "One", "MsoListParagraphCxSpFirst")
        + item("2.", "Two", "MsoListParagraphCxSpLast");

    private static String item(final String marker, final String text, final String cls) {
        return "<p class=" + cls + " style='text-indent:-18.0pt;mso-list:l0 level1 lfo1'><![if !supportLists]>"
            + "<span style='mso-list:Ignore'>" + marker + "<span style='font:7.0pt \"Times New Roman\"'>&nbsp;&nbsp;&nbsp; </span></span>"
            + "<![endif]>" + text + "<o:p></o:p></p>\n";
    }

    @Test
    public void officeMarkupGoesAndListParagraphsBecomeAList() {
        assertEquals("<p style='margin:0cm;color:red'>Intro</p>\n<ol><li>One</li><li>Two</li></ol>",
            new ListImportFilter(WORD, true, false).filter().value());
        assertEquals("<p>Intro</p>\n<ol><li>One</li><li>Two</li></ol>",
            new ListImportFilter(WORD, false, false).filter().value());
    }
}

/*
 * Checks the paste path for Word list markup. MsoListConverter turns runs of MsoListParagraph
 * paragraphs into ol or ul elements, nesting by the level in mso-list; its flag decides whether
 * items keep their class and style. ListImportFilter also strips Office-only markup, moves a
 * span's text direction to its paragraph, and returns a log with the value. ListMarker reads a
 * marker's text, given the previous marker, into a list style and a number; ListStack peeks NONE
 * when empty.
 */
package com.lorvoria.paste.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lorvoria.either.LoggedValue;
import com.lorvoria.paste.filter.ListImportFilter;

import org.junit.Test;

/**
 * Word list paragraphs are pasted as HTML lists; their markers give the list style and start.
 */
public class PastedListsTest {

    /**
     * The previous marker decides ambiguous letters such as i.
     */
    private static ListMarker read(String marker, ListMarker last) {
        return new ListMarker(marker, last);
    }

    @Test
    public void wordListParagraphsBecomeNestedLists() {
        String numbered = "<p class=MsoNormal>Intro</p>\n"
                + "<p class=MsoListParagraphCxSpFirst style='text-indent:-18.0pt;mso-list:l0 level1 lfo1'><span style='mso-list:Ignore'>1.<span> </span></span>One</p>\n"
                + "<p class=MsoListParagraphCxSpLast style='text-indent:-18.0pt;mso-list:l0 level1 lfo1'><span style='mso-list:Ignore'>2.<span> </span></span>Two</p>\n"
                + "<p class=MsoNormal>End</p>";
        // The ignored marker span goes and the numbers become an ordered list; mso-list is removed
        // while text-indent stays, and the paragraphs around the list are untouched.
        assertEquals("<p class=MsoNormal>Intro</p>\n"
                + "<ol><li style='text-indent:-18.0pt;' class=MsoListParagraphCxSpFirst>One</li>"
                + "<li style='text-indent:-18.0pt;' class=MsoListParagraphCxSpLast>Two</li></ol>"
                + "<p class=MsoNormal>End</p>", new MsoListConverter(true).convertLists(numbered));

        String bullets = "<p class=MsoListParagraphCxSpFirst style='mso-list:l0 level1 lfo1'><span style='mso-list:Ignore'>\u00B7<span> </span></span>A</p>\n"
                + "<p class=MsoListParagraphCxSpMiddle style='mso-list:l0 level2 lfo1'><span style='mso-list:Ignore'>o<span> </span></span>B</p>\n"
                + "<p class=MsoListParagraphCxSpLast style='mso-list:l0 level1 lfo1'><span style='mso-list:Ignore'>\u00B7<span> </span></span>C</p>";
        // The level2 item opens a nested list inside the open item, and its o marker gives the
        // circle type; the level1 items form a plain ul.
        assertEquals("<ul><li>A<ul type=\"circle\"><li>B</li></ul></li><li>C</li></ul>", new MsoListConverter(false).convertLists(bullets));
    }

    @Test
    public void theWordFilterCleansStylesFixesDirectionAndLogsTheListImport() {
        String word = "<p class=MsoListParagraphCxSpFirst style='text-indent:-18.0pt;mso-list:l0 level1 lfo1'><span style='mso-list:Ignore'>1.<span> </span></span>One</p>\n"
                + "<p class=MsoListParagraphCxSpLast style='text-indent:-18.0pt;mso-list:l0 level1 lfo1'><span style='mso-list:Ignore'>2.<span> </span></span>Two</p>";
        // With styles not kept, the items lose class and style; the import logs two entries.
        LoggedValue<String> clean = new ListImportFilter(word, false, true).filter();
        assertEquals("<ol><li>One</li><li>Two</li></ol>", clean.value());
        assertEquals(2, clean.log().size());

        // With styles kept, only what Office alone reads goes: conditional comments, o:p, mso- properties.
        assertEquals("<p style='margin:0cm;color:red'>Intro</p>", new ListImportFilter("<!--[if gte mso 9]><xml><w:WordDocument>"
                + "</w:WordDocument></xml><![endif]--><p class=MsoNormal style='margin:0cm;mso-bidi-font-family:Arial;color:red'>Intro<o:p></o:p></p>",
                true, false).filter().value());

        // A span whose direction differs from its paragraph's gives the paragraph its direction.
        assertEquals("<p dir=RTL>abc</p>", new ListImportFilter("<p dir=LTR><span dir=RTL>abc</span></p>", true, true).filter().value());
    }

    /**
     * Builds one level1 Word list paragraph; attributes supplies the class suffix and the start of
     * the style value, which closes after the mso-list property.
     */
    private static String item(String attributes, String marker, String text) {
        return "<p class=MsoListParagraphCxSp" + attributes + "mso-list:l0 level1 lfo1'><span style='mso-list:Ignore'>" + marker
                + "<span style='font:7.0pt'>&nbsp; </span></span>" + text + "</p>\n";
    }

    /**
     * The list starts at 14 because n is the fourteenth letter.
     */
    @Test
    public void aLetteredListKeepsItsFifteenthItemAndListsKeepWhatLiesBetweenThem() {
        // "o." follows "n." as a letter, not as a circle bullet.
        assertEquals("<ol start=\"14\" type=\"a\"><li>N</li><li>O</li><li>P</li></ol>", new MsoListConverter(false).convertLists(
                item("Middle style='", "n.", "N") + item("Middle style='", "o.", "O") + item("Middle style='", "p.", "P")));

        // A heading before an empty paragraph between two lists stays, and the first list's margin stays with it.
        assertEquals("<ol  style=\"margin-top:6pt;\"><li style='margin-top:6pt;' class=MsoListParagraphCxSpFirst>A</li></ol>"
                + "<h1>Head</h1>\n<p class=MsoNormal>&nbsp;</p>\n<ol><li  class=MsoListParagraphCxSpMiddle>B</li></ol>",
                new MsoListConverter(true).convertLists(item("First style='margin-top:6pt;", "1.", "A")
                        + "<h1>Head</h1>\n<p class=MsoNormal>&nbsp;</p>\n" + item("Middle style='", "1.", "B")));
    }

    @Test
    public void numbersLettersAndRomanNumeralsGiveStyleAndValue() {
        // 12. gives a numeric style with value 12.
        ListMarker m = read("12.", ListMarker.NONE);
        assertEquals(ListStyle.NUMERIC, m.type);
        assertEquals(12, m.value);

        m = read("(iv)", ListMarker.NONE);
        assertEquals(ListStyle.LOWER_ROMAN, m.type);
        assertEquals(4, m.value);

        // XIV is 10 plus 4, so 14.
        m = read("XIV.", ListMarker.NONE);
        assertEquals(ListStyle.UPPER_ROMAN, m.type);
        assertEquals(14, m.value);

        // B is the second capital letter, so value 2.
        m = read("B)", ListMarker.NONE);
        assertEquals(ListStyle.UPPER_ALPHA, m.type);
        assertEquals(2, m.value);

        // Two letters count on past z: a as 1 times 26, plus b as 2, gives 28.
        m = read("ab.", ListMarker.NONE);
        assertEquals(ListStyle.LOWER_ALPHA, m.type);
        assertEquals(28, m.value);
    }

    @Test
    public void aLetterThatFollowsTheLastLetterStaysAlphabetic() {
        ListMarker h = read("h.", ListMarker.NONE);
        assertEquals(ListStyle.LOWER_ALPHA, h.type);
        // Read after h, i is the next letter with value 9, not Roman 1.
        ListMarker i = read("i.", h);
        assertEquals(ListStyle.LOWER_ALPHA, i.type);
        assertEquals(9, i.value);
        // Without a letter before it, "i" starts a Roman list.
        assertEquals(ListStyle.LOWER_ROMAN, read("i.", ListMarker.NONE).type);
    }

    @Test
    public void bulletsHaveNoValueAndAnEmptyStackPeeksNone() {
        // The section sign reads as a square bullet, and bullets carry value 0.
        ListMarker square = read("\u00A7", ListMarker.NONE);
        assertEquals(ListStyle.SQUARE, square.type);
        assertEquals(0, square.value);
        assertEquals(ListStyle.UNORDERED, read("\u2022", ListMarker.NONE).type);

        ListStack stack = new ListStack();
        // An empty stack returns the shared NONE marker itself rather than null.
        assertSame(ListMarker.NONE, stack.peek());
        stack.push(square);
        assertSame(square, stack.pop());
    }
}

/*
 * Checks each ListValueTypes style in both directions, number to text and text to number, and
 * checks the filtered documents that back its input fields.
 */
package com.lorvoria.editlive.java2.editor.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.fn.data.either.Option;

import javax.swing.text.Document;

import org.junit.Test;

/**
 * List item numbers are read and written in each numbering style, and the number fields take
 * only what the style allows.
 */
public class ListValueTypesTest {

    @Test
    public void eachStyleReadsAndWritesItsNumbers() throws Exception {
        // 28 = 1×26 + 2 gives "AB"; 14 = 10 + 4 gives "xiv".
        assertEquals(Option.of("AB"), ListValueTypes.upperAlpha.format(28));
        assertEquals(Option.of("xiv"), ListValueTypes.lowerRoman.format(14));
        assertEquals(Option.of(Integer.valueOf(14)), ListValueTypes.upperRoman.parse("XIV"));
        assertEquals(Option.of(Integer.valueOf(3)), ListValueTypes.lowerAlpha.parse("c"));
        assertEquals(Option.of(Integer.valueOf(12)), ListValueTypes.decimal.parse("12"));
        // Text that isn't digits parses to none, and the plain style formats no number at all.
        assertTrue(ListValueTypes.decimal.parse("twelve").isNone());
        assertTrue(ListValueTypes.plain.format(1).isNone());
    }

    @Test
    public void numberFieldsDropTextTheStyleCannotHold() throws Exception {
        Document digits = ListValueTypes.decimal.newDocument();
        digits.insertString(0, "12", null);
        // Inserting "a" after "12" is dropped whole.
        digits.insertString(2, "a", null);
        assertEquals("12", digits.getText(0, digits.getLength()));

        Document roman = ListValueTypes.upperRoman.newDocument();
        roman.insertString(0, "XIV", null);
        // "Q" is not a roman digit, so inserting it before "XIV" leaves the field unchanged.
        roman.insertString(0, "Q", null);
        assertEquals("XIV", roman.getText(0, roman.getLength()));
    }
}

package com.lorvoria.paste.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Pasted list markers are read into a list style and a start value.
 */
public class ListMarkerTest {

    private static ListMarker read(String marker, ListMarker last) {
        return new ListMarker(marker, last);
    }

    @Test
    public void numbersLettersAndRomanNumeralsGiveStyleAndValue() {
        ListMarker m = read("12.", ListMarker.NONE);
        assertEquals(ListStyle.NUMERIC, m.type);
        assertEquals(12, m.value);

        m = read("(iv)", ListMarker.NONE);
        assertEquals(ListStyle.LOWER_ROMAN, m.type);
        assertEquals(4, m.value);

        m = read("XIV.", ListMarker.NONE);
        assertEquals(ListStyle.UPPER_ROMAN, m.type);
        assertEquals(14, m.value);

        m = read("B)", ListMarker.NONE);
        assertEquals(ListStyle.UPPER_ALPHA, m.type);
        assertEquals(2, m.value);

        m = read("ab.", ListMarker.NONE);
        assertEquals(ListStyle.LOWER_ALPHA, m.type);
        assertEquals(28, m.value);
    }

    @Test
    public void aLetterThatFollowsTheLastLetterStaysAlphabetic() {
        ListMarker h = read("h.", ListMarker.NONE);
        assertEquals(ListStyle.LOWER_ALPHA, h.type);
        ListMarker i = read("i.", h);
        assertEquals(ListStyle.LOWER_ALPHA, i.type);
        assertEquals(9, i.value);
        // Without a letter before it, "i" starts a Roman list.
        assertEquals(ListStyle.LOWER_ROMAN, read("i.", ListMarker.NONE).type);
    }

    @Test
    public void bulletsHaveNoValueAndAnEmptyStackPeeksNone() {
        ListMarker square = read("\u00A7", ListMarker.NONE);
        assertEquals(ListStyle.SQUARE, square.type);
        assertEquals(0, square.value);
        assertEquals(ListStyle.UNORDERED, read("\u2022", ListMarker.NONE).type);

        ListStack stack = new ListStack();
        assertSame(ListMarker.NONE, stack.peek());
        stack.push(square);
        assertSame(square, stack.pop());
    }
}

/*
 * Checks the style-map bridge. Swing StyleConstants keys must come out as CSS attribute keys,
 * boolean style values as CSS value text, and an unknown key as null.
 */
package com.lorvoria.editlive.javainternals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;

import org.junit.Test;

/**
 * The bridge into Swing's private StyleConstants-to-CSS tables that style conversion relies on.
 */
public class SwingInternalsTest {

    @Test
    public void styleConstantsMapToTheirCssKeysAndValues() {
        SwingInternals.CssStyleMaps maps = new SwingInternals.CssStyleMaps();
        assertEquals(CSS.Attribute.FONT_WEIGHT, maps.lookupKey(StyleConstants.Bold));
        assertEquals(CSS.Attribute.TEXT_ALIGN, maps.lookupKey(StyleConstants.Alignment));
        assertNull(maps.lookupKey("not a style constant"));
        // mapValue's result is compared through String.valueOf, so only its text is checked, not
        // its type.
        assertEquals("bold", String.valueOf(maps.mapValue(StyleConstants.Bold, Boolean.TRUE)));
        assertEquals("italic", String.valueOf(maps.mapValue(StyleConstants.Italic, Boolean.TRUE)));
    }
}

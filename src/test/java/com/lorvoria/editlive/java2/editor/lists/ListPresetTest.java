/*
 * Builds bare attribute sets holding a list tag and optional CSS and HTML list types. It checks
 * which preset ListPreset.fromAttributes picks, how presets map to list types, and the input rule
 * and formatting of the upper-letter numbering.
 */
package com.lorvoria.editlive.java2.editor.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.either.Option2;

import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.junit.Test;

/**
 * A list element's tag and style give its preset (the CSS style first, the HTML type second), and
 * the letter-numbered start field takes only letters.
 */
public class ListPresetTest {

    /**
     * The tag goes under NameAttribute, where an element keeps its name. A null type leaves that
     * attribute out.
     */
    private static SimpleAttributeSet list(HTML.Tag tag, String cssType, String htmlType) {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        attrs.addAttribute(StyleConstants.NameAttribute, tag);
        if (cssType != null) attrs.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, cssType);
        if (htmlType != null) attrs.addAttribute(HTML.Attribute.TYPE, htmlType);
        return attrs;
    }

    @Test
    public void presetsComeFromTheListsTagAndStyle() {
        // The mixed-case "Circle" still gives the circle preset.
        assertEquals(Option2.some(ListPreset.ulCircle), ListPreset.fromAttributes(list(HTML.Tag.UL, "Circle", null)));
        assertEquals(Option2.some(ListPreset.olLowerAlpha), ListPreset.fromAttributes(list(HTML.Tag.OL, null, "a")));
        assertEquals(Option2.some(ListPreset.olUpperAlpha), ListPreset.fromAttributes(list(HTML.Tag.OL, null, "A")));
        // CSS upper-roman wins over the HTML type "a".
        assertEquals(Option2.some(ListPreset.olUpperRoman), ListPreset.fromAttributes(list(HTML.Tag.OL, "upper-roman", "a")));
        assertEquals(Option2.some(ListPreset.olDefault), ListPreset.fromAttributes(list(HTML.Tag.OL, null, null)));
        // A paragraph tag gives no preset, even with a list style on it.
        assertTrue(ListPreset.fromAttributes(list(HTML.Tag.P, "disc", null)).isNone());
        assertEquals(ListType.listDefault, ListPreset.ulDefault.toListType());
        assertEquals(ListType.olLowerRoman, ListPreset.olLowerRoman.toListType());
    }

    @Test
    public void letterNumberedStartFieldTakesOnlyLetters() throws Exception {
        Document letters = ListNumberings.upperAlpha.createDocument();
        letters.insertString(0, "ab", null);
        // Inserting "3" between a and b is dropped, leaving "ab".
        letters.insertString(1, "3", null);
        assertEquals("ab", letters.getText(0, letters.getLength()));
        // 28 = 1×26 + 2, which gives the letters A and B.
        assertEquals(Option2.some("AB"), ListNumberings.upperAlpha.format(28));
    }
}

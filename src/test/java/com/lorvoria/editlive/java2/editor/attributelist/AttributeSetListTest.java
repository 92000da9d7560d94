package com.lorvoria.editlive.java2.editor.attributelist;

import static org.junit.Assert.assertEquals;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

import org.junit.Test;

/**
 * A tag's set holding only a class is merged into that tag's entry; any other attribute is added
 * as its own pair, and removing the latest value of a key shows the earlier one again.
 */
public class AttributeSetListTest {

    private static SimpleAttributeSet set(Object key, Object value) {
        SimpleAttributeSet s = new SimpleAttributeSet();
        s.addAttribute(key, value);
        return s;
    }

    @Test
    public void classOnlySetsMergeAndOtherValuesStack() {
        AttributeSetList list = new AttributeSetList();
        list.addAttribute(HTML.Tag.SPAN, set(HTML.Attribute.ID, "a"));
        list.addAttribute(HTML.Tag.SPAN, set(HTML.Attribute.CLASS, "c"));
        assertEquals(1, list.getAttributeSetCount());
        AttributeSet span = (AttributeSet) list.getAttributeSetArray()[0].getValue();
        assertEquals("c", span.getAttribute(HTML.Attribute.CLASS));

        list.addAttribute(HTML.Attribute.HREF, "first.html");
        list.addAttribute(HTML.Attribute.HREF, "second.html");
        assertEquals(3, list.getAttributeSetCount());
        assertEquals("second.html", list.getAttribute(HTML.Attribute.HREF));
        list.removeAttributeValue(HTML.Attribute.HREF, "second.html");
        assertEquals("first.html", list.getAttribute(HTML.Attribute.HREF));
    }
}

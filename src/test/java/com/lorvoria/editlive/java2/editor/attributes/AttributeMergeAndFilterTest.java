/*
 * Exercises the editor's attribute helpers on Swing attribute sets. AttributeMerge.merge is
 * checked for which name and id survive and for leaving its first input unchanged. HtmlTagFilter
 * is checked for keeping only HTML.Tag keys. TextDirection is checked for a set's dir overriding
 * its paragraph's. MapAttributeSet is checked for resolve-parent lookups, equality of a copy and
 * removal of the parent link, and DefaultAttributeSetFactory for copying a nested tag set.
 */
package com.lorvoria.editlive.java2.editor.attributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.java2.editor.attributes.convert.HtmlTagFilter;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.java2.editor.attributes.merge.AttributeMerge;
import com.lorvoria.editlive.java2.editor.direction.TextDirection;

import java.awt.font.TextAttribute;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.Test;

/**
 * Merging keeps the second set's name under the first set's other attributes, a tag filter keeps
 * only tag keys, a map set reads through its resolve parent but defines only its own keys, the
 * attribute set factory copies a tag's nested set, and a set's own direction wins over its element's.
 */
public class AttributeMergeAndFilterTest {

    @Test
    public void mergeAndFilterRules() {
        SimpleAttributeSet first = new SimpleAttributeSet();
        first.addAttribute(StyleConstants.NameAttribute, HTML.Tag.B);
        first.addAttribute(HTML.Attribute.ID, "first");
        first.addAttribute(HTML.Tag.SPAN, new SimpleAttributeSet());
        SimpleAttributeSet second = new SimpleAttributeSet();
        second.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
        second.addAttribute(HTML.Attribute.ID, "second");

        // With true, the merged set takes second's name P but keeps first's id; with false,
        // second's id wins as well.
        AttributeSet merged = AttributeMerge.merge(first, second, true);
        assertEquals(HTML.Tag.P, merged.getAttribute(StyleConstants.NameAttribute));
        assertEquals("first", merged.getAttribute(HTML.Attribute.ID));
        assertEquals("second", AttributeMerge.merge(first, second, false).getAttribute(HTML.Attribute.ID));
        // first still holds B, so merge builds its result without changing the first set.
        assertEquals(HTML.Tag.B, first.getAttribute(StyleConstants.NameAttribute));

        // first holds a name, an id and a SPAN key, and only the SPAN key, an HTML.Tag, is kept.
        AttributeSet tags = HtmlTagFilter.filterHtmlTags(first);
        assertTrue(tags.isDefined(HTML.Tag.SPAN));
        assertFalse(tags.isDefined(HTML.Attribute.ID));
        assertNull(tags.getAttribute(StyleConstants.NameAttribute));
    }

    @Test
    public void aSetsOwnDirectionWinsOverItsElements() throws Exception {
        HTMLDocument doc = new HTMLDocument();
        // Gives the document text so that the paragraph at offset 0 has a range.
        // setParagraphAttributes with replace false then adds dir=rtl to it.
        doc.insertString(0, "text", null);
        SimpleAttributeSet rtl = new SimpleAttributeSet();
        rtl.addAttribute(HTML.Attribute.DIR, "rtl");
        doc.setParagraphAttributes(0, 1, rtl, false);
        javax.swing.text.Element paragraph = doc.getParagraphElement(0);
        assertTrue(TextDirection.isRightToLeft(paragraph));

        SimpleAttributeSet ltr = new SimpleAttributeSet();
        ltr.addAttribute(HTML.Attribute.DIR, "ltr");
        // A set carrying dir=ltr overrides the paragraph's rtl in the returned run direction,
        // while an empty set falls back to the element's rtl.
        assertEquals(TextAttribute.RUN_DIRECTION_LTR, TextDirection.withDirection(paragraph, ltr).getAttribute(TextAttribute.RUN_DIRECTION));
        assertEquals(TextAttribute.RUN_DIRECTION_RTL, TextDirection.withDirection(paragraph, new SimpleAttributeSet()).getAttribute(TextAttribute.RUN_DIRECTION));
    }

    @Test
    public void mapSetsReadThroughTheirParentButOwnOnlyTheirKeys() {
        MapAttributeSet parent = new MapAttributeSet();
        parent.addAttribute(HTML.Attribute.ALIGN, "left");
        MapAttributeSet child = new MapAttributeSet();
        child.addAttribute(HTML.Attribute.ID, "c");
        // The parent is linked through StyleConstants.ResolveAttribute, which the removeAttribute
        // call below takes away.
        child.setResolveParent(parent);
        assertEquals("left", child.getAttribute(HTML.Attribute.ALIGN));
        // ALIGN is read through the parent but is not one of child's own keys, while
        // containsAttribute does look through the parent.
        assertFalse(child.isDefined(HTML.Attribute.ALIGN));
        assertTrue(child.containsAttribute(HTML.Attribute.ALIGN, "left"));

        MapAttributeSet copy = new MapAttributeSet();
        // The copy made with addAttributes must compare equal to child.
        copy.addAttributes(child);
        assertEquals(child, copy);
        // Removing the resolve link cuts child off from its parent, so ALIGN is no longer found.
        child.removeAttribute(StyleConstants.ResolveAttribute);
        assertNull(child.getAttribute(HTML.Attribute.ALIGN));

        SimpleAttributeSet span = new SimpleAttributeSet();
        span.addAttribute(HTML.Attribute.CLASS, "x");
        child.addAttribute(HTML.Tag.SPAN, span);
        // The factory builds a set from child, which now holds a SPAN entry. That entry must be a
        // different object that still carries class x.
        AttributeSet created = new com.lorvoria.editlive.java2.editor.attributefactory.DefaultAttributeSetFactory().create(child);
        AttributeSet createdSpan = (AttributeSet) created.getAttribute(HTML.Tag.SPAN);
        assertTrue(createdSpan != span && "x".equals(createdSpan.getAttribute(HTML.Attribute.CLASS)));
    }
}

/*
 * Translates inline formatting tags and their presentational attributes into CSS attributes. It
 * then opens an inline element in the rules engine, passing both the original and the converted
 * attribute sets. One static table drives both conversions. Attribute keys map to a single CSS
 * attribute that takes its value from the tag, and tag keys map to a fixed pair of CSS attribute
 * and value. The end tag closes the inline element that the start tag opened.
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Treat element in sequence until close tag. These are inline tags.
 */
public class InlineAction extends HandleBeingFirstTagAction
{
    /**
     * The conversion mapping from tags and attributes to elements of CSS.
     */
    private static final Map CONVERSIONS;

    /**
     * Attribute entries hold a bare CSS.Attribute, and tag entries hold an Object[] of attribute
     * and value. Each lookup casts to the shape its kind of key expects, so new entries must keep
     * this split.
     */
    static
    {
        CONVERSIONS = new HashMap();
        CONVERSIONS.put(HTML.Attribute.SIZE, CSS.Attribute.FONT_SIZE);
        CONVERSIONS.put(HTML.Attribute.FACE, CSS.Attribute.FONT_FAMILY);
        CONVERSIONS.put(HTML.Attribute.COLOR, CSS.Attribute.COLOR);
        CONVERSIONS.put(HTML.Tag.B, new Object[] { CSS.Attribute.FONT_WEIGHT, "bold" });
        CONVERSIONS.put(HTML.Tag.I, new Object[] { CSS.Attribute.FONT_STYLE, "italic" });
        CONVERSIONS.put(
            HTML.Tag.U,
            new Object[] { CSS.Attribute.TEXT_DECORATION, "underline" });
        CONVERSIONS.put(
            HTML.Tag.STRIKE,
            new Object[] { CSS.Attribute.TEXT_DECORATION, "line-through" });
        CONVERSIONS.put(
            HTML.Tag.SUP,
            new Object[] { CSS.Attribute.VERTICAL_ALIGN, "sup" });
        CONVERSIONS.put(
            HTML.Tag.SUB,
            new Object[] { CSS.Attribute.VERTICAL_ALIGN, "sub" });
    }

    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    public void actionStartTag(
        ElementSpecRulesEngine engine,
        HTML.Tag tag,
        MutableAttributeSet attrs)
    {
        MutableAttributeSet parsedCSSAttrs = parseCSSAttributes(engine, attrs);
        // Tag styling is added to the same set after the attribute conversions. So <font size=3
        // color=red> yields a font size and a colour, and <b> adds font-weight bold.
        mapTagToCSS(engine, parsedCSSAttrs, tag);
        engine.openInlineTag(tag, attrs, parsedCSSAttrs);
    }

    private MutableAttributeSet parseCSSAttributes(
        ElementSpecRulesEngine engine,
        MutableAttributeSet attrs)
    {
        // Only converted CSS values go into this set, while the untouched HTML attributes are
        // passed to the engine separately.
        MutableAttributeSet mas = asf.unmergable();
        Enumeration enumeration = attrs.getAttributeNames();
        while (enumeration.hasMoreElements())
        {
            Object key = enumeration.nextElement();
            CSS.Attribute attribute = (CSS.Attribute) CONVERSIONS.get(key);
            if (attribute != null)
            {
                String value = (String) attrs.getAttribute(key);
                // An attribute whose value is missing is skipped, and the style sheet does the
                // HTML-to-CSS value conversion for the rest.
                if (value != null)
                {
                    engine.getStyleSheet().addCSSAttributeFromHTML(mas, attribute, value);
                }

            }
        }
        return mas;
    }

    private void mapTagToCSS(
        ElementSpecRulesEngine engine,
        MutableAttributeSet parsedStyle,
        HTML.Tag tag)
    {
        Object[] attr = (Object[]) CONVERSIONS.get(tag);
        // A tag with no table entry, such as span, adds no style.
        if (attr != null)
        {
            engine.getStyleSheet().addCSSAttribute(parsedStyle, (CSS.Attribute) attr[0], (String) attr[1]);
        }

    }

    public void actionEndTag(ElementSpecRulesEngine engine, HTML.Tag tag)
    {
        engine.closeInlineTag();
    }
}

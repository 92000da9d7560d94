/*
 * Turns inline formatting tags into CSS attributes gathered in a separate style set, which is
 * emitted together with the tag. On font and basefont tags, COLOR, FACE and SIZE map to CSS color,
 * font-family and font-size. A tag listed in the formatting table also adds its fixed style, such
 * as font-weight bold for B. endTag only closes the style in the writer.
 */
package com.lorvoria.editlive.java2.editor.html.handler;

import com.lorvoria.editlive.java2.editor.attributes.map.EmptyAttributeSet;
import com.lorvoria.editlive.java2.editor.html2.HtmlWriter;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class StyleTagHandler extends LineBreakHandler {
    
    /**
     * Maps a tag to a two-element array holding a CSS attribute and its value.
     */
    private static final Map<Object, Object> formattingStyles = 
        new HashMap<Object, Object>();
    
    static {
        formattingStyles.put(HTML.Tag.B, 
            new Object[] {CSS.Attribute.FONT_WEIGHT, "bold" });
        formattingStyles.put(HTML.Tag.I, 
            new Object[] {CSS.Attribute.FONT_STYLE, "italic" });
        formattingStyles.put(HTML.Tag.U, 
            new Object[] {CSS.Attribute.TEXT_DECORATION, "underline" });
        Object[] strike = new Object[] {CSS.Attribute.TEXT_DECORATION, 
            "line-through" };
        // STRIKE and S share a single array, so both produce line-through.
        formattingStyles.put(HTML.Tag.STRIKE, strike);
        formattingStyles.put(HTML.Tag.S, strike);
        formattingStyles.put(HTML.Tag.SUP, 
            new Object[] {CSS.Attribute.VERTICAL_ALIGN, "sup" });
        formattingStyles.put(HTML.Tag.SUB, 
            new Object[] {CSS.Attribute.VERTICAL_ALIGN, "sub" });
    }
    
    // Override from parent
    @Override
    public void startTag(final HtmlWriter out, final HTML.Tag t, 
        final MutableAttributeSet attrs) 
    {
        final MutableAttributeSet style = new EmptyAttributeSet();
        for (final Enumeration<?> e = attrs.getAttributeNames(); 
            e.hasMoreElements();) 
        {  
            final Object name = e.nextElement();
            // The font-specific names are converted only on font and basefont tags; COLOR on a
            // span, for instance, is not turned into CSS here.
            if (name == HTML.Attribute.COLOR && isFontTag(t)) {
                copyAttribute(out, attrs, style, name, CSS.Attribute.COLOR);
            } else if (name == HTML.Attribute.FACE && isFontTag(t)) {
                copyAttribute(out, attrs, style, name, CSS.Attribute.FONT_FAMILY);
            } else if (name == HTML.Attribute.SIZE && isFontTag(t)) {
                copyAttribute(out, attrs, style, name, CSS.Attribute.FONT_SIZE);
            } else {
                CSS.Attribute cssName;
                if ((cssName = (CSS.Attribute) formattingStyles.get(name)) != null) {
                    final String value = (String) attrs.getAttribute(name);
                    if (value != null) {
                        out.getStyleSheet().addCSSAttributeFromHTML(
                            style, cssName, value);
                    }
                }
            }
        }
        final Object[] formattingStyle;
        // For example, a b tag adds font-weight bold, while a span has no entry and adds nothing.
        if ((formattingStyle = (Object[]) formattingStyles.get(t)) != null) {
            out.getStyleSheet().addCSSAttribute(style, 
                (CSS.Attribute) formattingStyle[0], (String) formattingStyle[1]);
        }
      
        // This method leaves the original attributes untouched and emits them alongside the
        // derived style set.
        out.emitTag(t, attrs, style);
    }
    
    private static void copyAttribute(final HtmlWriter out, 
        final MutableAttributeSet attrs, final MutableAttributeSet style, 
        final Object name, final CSS.Attribute as) 
    {
        final String value = (String) attrs.getAttribute(name);
        out.getStyleSheet().addCSSAttribute(style, as, value);
    }
    
    private static boolean isFontTag(final HTML.Tag t) {
        return t == HTML.Tag.FONT || t == HTML.Tag.BASEFONT;
    }
    
    // Override from parent
    @Override
    public void endTag(final HtmlWriter out, final HTML.Tag t) {
        // Every tag handled here ends with endStyle alone, and the parent's end-tag handling is
        // not called.
        out.endStyle();
    }
}

/*
 * Rewrites a horizontal rule's presentational attributes as CSS before the tag is passed on. The
 * start-tag and empty-tag paths both hand the converted set from convertAttributes to the
 * inherited handling. SIZE becomes a CSS height, and COLOR is spread over text, border and
 * background colour.
 */
package com.lorvoria.editlive.java2.editor.html.handler;

import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.html2.HtmlWriter;
import com.lorvoria.editlive.numeric.NumberParsing;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class HorizontalRuleHandler extends TagHandler {
    
    // Override from parent
    @Override
    public final void startTag(final HtmlWriter out, final HTML.Tag t, 
        final MutableAttributeSet attrs) 
    {
        super.startTag(out, t, convertAttributes(out, attrs));
    }
    
    // Override from parent
    @Override
    public final void emptyTag(final HtmlWriter out, final HTML.Tag t, 
        final MutableAttributeSet attrs) 
    {
        super.emptyTag(out, t, convertAttributes(out, attrs));
    }
    
    private static MutableAttributeSet convertAttributes(final HtmlWriter out, 
        final MutableAttributeSet attrs) 
    {    
        // Conversion works on the set returned by the factory's clone, not on the set the caller
        // passed in.
        final MutableAttributeSet result = DefaultAttributeSetFactory.instance().clone(attrs);
        
        if (result.isDefined(HTML.Attribute.SIZE)) { 
            Object size = result.getAttribute(HTML.Attribute.SIZE);
            if (size != null) {
              String sizePx = size.toString();
              // The HTML attribute is dropped so that only the CSS height carries the size.
              result.removeAttribute(HTML.Attribute.SIZE);
              // A value that parses as a number, such as 3, gets a px suffix and becomes 3px; any
              // other text is used as it stands.
              if (NumberParsing.parseFloatResult(size.toString()).isSuccess()) {
                sizePx += "px";
              }
              out.getStyleSheet().addCSSAttribute(result,
                  CSS.Attribute.HEIGHT, sizePx);
            }
        }
        
        if (result.isDefined(HTML.Attribute.COLOR)) {
            Object color = result.getAttribute(HTML.Attribute.COLOR);
            if (color != null) {
              String col = color.toString();
              result.removeAttribute(HTML.Attribute.COLOR);
              // One colour value is applied to text, border and background alike.
              applyCss(out, result, CSS.Attribute.COLOR, col);
              applyCss(out, result, CSS.Attribute.BORDER_COLOR, col);
              applyCss(out, result, CSS.Attribute.BACKGROUND_COLOR, col);
            }
        }
        return result;
    }
    
    private static void applyCss(final HtmlWriter out, 
        final MutableAttributeSet result, final CSS.Attribute key, 
        final String value) 
    {
        // A CSS value already present for the key wins, so an explicit style on the rule is not
        // overridden by the COLOR attribute.
        if (!result.isDefined(key)) {
            out.getStyleSheet().addCSSAttribute(result, key, value);
        }
    }
}

package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.util.core.StringUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Sets the text color, either with a FONT tag or with a CSS color on a span.
 */
public class FontColorUtils extends BasicFormattingUtils {

    private String _color;
    /**
     * False unless the three-argument constructor says otherwise, so CSS is the default.
     */
    private boolean _useFontTag;

    public FontColorUtils(String color) {
        _color = color;
    }

    public FontColorUtils() {
    }

    public FontColorUtils(String string, boolean useFontTag) {
        this(string);
        _useFontTag = useFontTag;
    }

    /**
     * Always false, so performing the action always applies the color and never toggles it off.
     */
    protected boolean isApplied(AttributeSet attr) {
        return false;
    }

    /**
     * Get the current font color, as a string.
     * @param htmlPane html pane to work on
     * @return the font color, something like "#00ff00"; black if no color
     * is found.
     */
    public static String getFontColor(HTMLPane htmlPane) {
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) htmlPane.getDocument();
        int caretPosition = htmlPane.getCaretPosition();
        // Lookup order: input attributes, then the character element, then the paragraph, then
        // black.
        Color fg = (Color) htmlPane.getInputAttributes().getAttribute(StyleConstants.Foreground);
        if (fg == null) {
            // try for the character
            Element elem = doc.getCharacterElement(caretPosition);
            fg = (Color) ElementUtils.getStyledAttribute(StyleConstants.Foreground, htmlPane, elem);
        }
        if (fg == null) {
            // try this for the paragraph
            Element elem = doc.getParagraphElement(caretPosition);
            fg = (Color) ElementUtils.getStyledAttribute(StyleConstants.Foreground, htmlPane, elem);
        }
        if (fg == null) {
            // default is black
            fg = Color.black;
        }
        // Each component becomes two hex digits, e.g. red 0, green 255 and blue 0 give "#00ff00".
        return '#' +
                StringUtils.toTwoDigitHexString(fg.getRed()) +
                StringUtils.toTwoDigitHexString(fg.getGreen()) +
                StringUtils.toTwoDigitHexString(fg.getBlue());
    }


    /**
     * Applies the color, either with a font tag or with CSS.
     *
     * @param attr The mutable attribute set
     */
    protected void apply(MutableAttributeSet attr) {
        if (_useFontTag) {
            applyUsingFontTag(attr);
        }
        else {
            applyUsingCSS(attr);
        }
    }

    private void applyUsingCSS(MutableAttributeSet elementAttr) {
        // An existing span set is cloned with its color removed. Its other styles are kept and the
        // copy is put back as the span.
        MutableAttributeSet oldSpanAttrs = (MutableAttributeSet) elementAttr.getAttribute(HTML.Tag.SPAN);
        MutableAttributeSet spanAttrs;
        elementAttr.removeAttribute(HTML.Tag.SPAN);
        if (oldSpanAttrs == null) {
            spanAttrs = asf.ordered();
        }
        else {
            spanAttrs = asf.clone(oldSpanAttrs);
            spanAttrs.removeAttribute(CSS.Attribute.COLOR);
            elementAttr.removeAttribute(HTML.Tag.SPAN);
        }

        LorvoriaStyleSheet ss = (LorvoriaStyleSheet)getDocument().getStyleSheet();
        ss.addCSSAttribute(spanAttrs,
                           CSS.Attribute.COLOR,
                           _color);

        elementAttr.addAttribute(HTML.Tag.SPAN, spanAttrs);

        // Now do the special case -- if we can use css tags, add them directly as
        // element attributes
        ss.addCSSAttribute(elementAttr,
                           CSS.Attribute.COLOR,
                           _color);
    }


    private void applyUsingFontTag(MutableAttributeSet attr) {
        // An existing FONT set is edited in place. Its other attributes are kept and a previous
        // color is overwritten.
        MutableAttributeSet fontAttrs = (MutableAttributeSet) attr.getAttribute(HTML.Tag.FONT);
        if (fontAttrs == null) {
            fontAttrs = asf.ordered();
            attr.addAttribute(HTML.Tag.FONT, fontAttrs);
        }
        fontAttrs.addAttribute(HTML.Attribute.COLOR, _color);

        // Now do the special case -- if we can use css tags, add them directly as
        // element attributes
        LorvoriaStyleSheet ss = (LorvoriaStyleSheet)getDocument().getStyleSheet();
        ss.addCSSAttributeFromHTML(attr,
                                   CSS.Attribute.COLOR,
                                   _color);
    }

    protected void unapply(MutableAttributeSet attr) {
        // Nothing to remove; applying a new color replaces the old value.
    }

    /**
     * Both the HTML and the CSS color are in the remove list, so the old color goes whichever form
     * it used.
     */
    protected List getRemoveVector() {
        List list = new ArrayList(1);
        list.add(HTML.Attribute.COLOR);
        list.add(CSS.Attribute.COLOR);
        return list;
    }

    public Collection getUpdateEvent(HTMLPane pane) {
        // The event carries the current color string as its value.
        return Collections.singleton(new TextEvent(this, 257, getFontColor(pane), -1));
    }
}

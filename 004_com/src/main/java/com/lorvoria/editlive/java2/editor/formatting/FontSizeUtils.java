/*
 * Reads and writes the CSS font size of text. apply moves the size from the TextEvent given to the
 * constructor into a span attribute set, and also onto the attributes themselves through the
 * document's style sheet. isApplied records the size it finds instead of reporting a match, and
 * getFontSize uses it, trying the style check only when no size was recorded. getFontSizeFromEvent
 * turns the event's numeric size 1 to 7 into a CSS keyword.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.impl.view.ViewAttributeSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class FontSizeUtils extends BasicFormattingUtils {
	
	/**
	 * Needed only by apply; it is null when built with the no-argument constructor or inside
	 * getFontSize.
	 */
	private TextEvent _event;
	private String _fontSizeValue;
	
	public FontSizeUtils(TextEvent e) {
		_event = e;
	}

	public FontSizeUtils() {
	}

	/**
	 * Each call overwrites the stored size, null included, so the value left over comes from the
	 * last set inspected. It always returns false.
	 */
	protected boolean isApplied(AttributeSet attr) {
		Object size = crazyFontSizeRetrieval(attr);
		_fontSizeValue = size != null ? size.toString() : null;
		return false;
	}

	/**
	 * The font size as written in the set, or null.
	 */
	public static Object crazyFontSizeRetrieval(AttributeSet attr) {
		// Other sets use getAttribute, which also looks through resolving parents.
		return (attr instanceof ViewAttributeSet)
						? ((ViewAttributeSet)attr).getLiteralValue(CSS.Attribute.FONT_SIZE)
						: attr.getAttribute(CSS.Attribute.FONT_SIZE);
	}

	/**
	 * The old span set is cloned so its other attributes survive, and only its font size is
	 * replaced. The span is added back last, after the style sheet writes the size onto the outer
	 * set.
	 */
	protected void apply(MutableAttributeSet attr) {
        MutableAttributeSet oldFontAttrs = (MutableAttributeSet) attr
                .getAttribute(HTML.Tag.SPAN);
        attr.removeAttribute(HTML.Tag.SPAN);
        MutableAttributeSet fontAttrs;
        if (oldFontAttrs == null) {
            fontAttrs = asf.ordered();
        } else {
            fontAttrs = asf.clone(oldFontAttrs);
            fontAttrs.removeAttribute(CSS.Attribute.FONT_SIZE);
            attr.removeAttribute(HTML.Tag.SPAN);
        }

        // Needs a non-null event, so apply must be used on an instance built with the TextEvent
        // constructor.
        String size = getFontSizeFromEvent(_event);
        fontAttrs.addAttribute(CSS.Attribute.FONT_SIZE, size);
        
        LorvoriaStyleSheet ss = (LorvoriaStyleSheet)getDocument().getStyleSheet();
        ss.addCSSAttribute(attr, CSS.Attribute.FONT_SIZE, size);

        attr.addAttribute(HTML.Tag.SPAN, fontAttrs);
	}
    
    protected void unapply(MutableAttributeSet attr) {
        throw new IllegalStateException("Attempting to unapply font formatting.");
    }

	/**
	 * Lists the HTML size attribute and the CSS font-size property, the two places where a font
	 * size can appear.
	 */
	protected List getRemoveVector() {
        List remove = new ArrayList(2);
        remove.add(HTML.Attribute.SIZE);                   
        remove.add(CSS.Attribute.FONT_SIZE);
        return remove;
	}
	
	/**
	 * This is not a very good implementation. It does not follow inheritance/css rules.
	 * It just checks to see if there is a size set in the attributes.
	 */
	public static String getFontSize(HTMLPane htmlPane) {
        // Returns null when neither the inline check nor the style check records a size.
        FontSizeUtils utils = new FontSizeUtils(null);
        utils.isApplied(htmlPane);
        if (utils._fontSizeValue == null) {
            utils.isStyleApplied(htmlPane);
        }

        return utils._fontSizeValue;
	}
	
	public Collection getUpdateEvent(HTMLPane pane) {
		return Collections.singleton(new TextEvent(this, 20, 
                FontSizeUtils.getFontSize(pane), -1));
	}
	
	/**
	 * An extra int of 1 to 7 maps to a CSS keyword, so 3 gives "small" and 7 gives "xx-large". Any
	 * other value, such as -1, returns the event's extra string unchanged.
	 */
	public static String getFontSizeFromEvent(TextEvent event) {
		String size;
		switch (event.getExtraInt()) {
			case 1: size = "xx-small"; break;
			case 2: size = "x-small"; break;
			case 3: size = "small"; break;
			case 4: size = "medium"; break;
			case 5: size = "large"; break;
			case 6: size = "x-large"; break;
			case 7: size = "xx-large"; break;
			default: size = event.getExtraString(); break;
		}
		return size;
	}

}

package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class FontFaceUtils extends BasicFormattingUtils {
	
	private String _fontFace;
	
	public FontFaceUtils(String face) {
		_fontFace = face;
	}
	
	public FontFaceUtils() {
	}
	
	private String getFontFace() {
		return _fontFace;
	}
	
	/**
	 * Searches for the font face in the inline formatting and then the style.
	 * It will always return a string. If no face could be determined from
	 * any of the sources, then 'Times New Roman' is listed as the font face.
	 */
	public static String getFontFace(HTMLPane htmlPane) {
		// The face starts as null so that isApplied records the first face it finds. The style is
		// checked only if nothing was found inline.
		FontFaceUtils utils = new FontFaceUtils(null);
		utils.isApplied(htmlPane);
		String face = utils.getFontFace();
		
		if (face == null) {
			utils.isStyleApplied(htmlPane);
			face = utils.getFontFace();
		}
		
		if (face == null) {
			face = "Times New Roman";
		}
		
		return face;
	}
	
	/**
	 * Records a face only while none is held yet. The CSS font-family therefore wins over a FONT
	 * tag face. Always returns false; it only records the face.
	 */
	protected boolean isApplied(AttributeSet attr) {
		// Check inherited styles
		Object face = attr.getAttribute(CSS.Attribute.FONT_FAMILY);
		if (_fontFace == null) {
			if (face != null) {
				_fontFace = face.toString();
			}
		}
		// Check inline styles
		AttributeSet fontAttr = (AttributeSet) attr.getAttribute(HTML.Tag.FONT);
		if (fontAttr != null) {
			face = fontAttr.getAttribute(HTML.Attribute.FACE);
			if (_fontFace == null) {
				if (face != null) {
					_fontFace = face.toString();
				}
			}		
		}
		return false;
	}

	protected void apply(MutableAttributeSet attr) {
		// Any existing SPAN set is cloned rather than edited, keeping its other attributes while
		// dropping the old font-family.
		MutableAttributeSet oldFontAttrs = (MutableAttributeSet) attr.getAttribute(HTML.Tag.SPAN);
		attr.removeAttribute(HTML.Tag.SPAN);
		MutableAttributeSet fontAttrs;
        if (oldFontAttrs == null) {
            fontAttrs = asf.ordered();
        } else {
            fontAttrs = asf.clone(oldFontAttrs);
            fontAttrs.removeAttribute(CSS.Attribute.FONT_FAMILY);
            attr.removeAttribute(HTML.Tag.SPAN);
        }
	
		attr.addAttribute(HTML.Tag.SPAN, fontAttrs);
		
		// The face goes on both the span and the attributes themselves.
		LorvoriaStyleSheet ss = (LorvoriaStyleSheet) getDocument().getStyleSheet();
		ss.addCSSAttributeFromHTML(fontAttrs, CSS.Attribute.FONT_FAMILY, _fontFace);
		ss.addCSSAttributeFromHTML(attr, CSS.Attribute.FONT_FAMILY, _fontFace);
	}
	
	protected void unapply(MutableAttributeSet attr) {
		throw new IllegalStateException("Unapply font face should never be called.");
	}

	/**
	 * Both the HTML face attribute and the CSS font-family are listed, so either form is removed.
	 */
	protected List getRemoveVector() {
        List remove = new ArrayList(2);
        remove.add(HTML.Attribute.FACE);                   
        remove.add(CSS.Attribute.FONT_FAMILY);
        return remove;
	}

	public Collection getUpdateEvent(HTMLPane pane) {
		return Collections.singleton(new TextEvent(this, 22, getFontFace(pane), -1));
	}	

}

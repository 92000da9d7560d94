package com.lorvoria.editlive.java2.editor.css;

import com.lorvoria.editlive.java2.editor.attributes.copy.AttributeDeepCopy;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;

/**
 * Merges span attributes with those specified on the <code>span</code>
 * style.
 */
public final class SpanStyleMerger {
	
	private final StyledDocument document;
	
	public SpanStyleMerger(StyledDocument document) {
		this.document = document;
	}
	
	/**
	 * Merges the attributes specified on the <code>span</code> style, if <code>srcSet</code>
	 * defines a <code>span</code> attribute.
	 * 
	 * @param elem Element this merged attribute set will be applied to.
	 * @param srcSet Source attribute set.
	 * @return The merged attribute set.
	 */
	public final AttributeSet mergeSpanAttributes(Element elem, AttributeSet srcSet) {
		// The same set is returned when there is no span or no span style.
		if(!srcSet.isDefined(HTML.Tag.SPAN)) {
			return srcSet;
		}
		
		Style spanStyle = document.getStyle("span");
		if(spanStyle == null) {
			return srcSet;
		}
		
		MutableAttributeSet result = AttributeDeepCopy.deepCopy(srcSet);
		// The span value in the result must be a MutableAttributeSet, or this cast throws.
		MutableAttributeSet spanAtts = (MutableAttributeSet) result.getAttribute(HTML.Tag.SPAN);
		
		// Walk up the element hierarchy.
		for(AttributeSet elemAtts = elem.getAttributes(); elemAtts != null; elemAtts =
			elemAtts.getResolveParent()) {
			// See if it specifies a span element.
			AttributeSet elemSpanAtts = (AttributeSet) elemAtts.getAttribute(HTML.Tag.SPAN);
			// Elements without span attributes are skipped, and the walk continues to the resolve
			// parent.
			if(elemSpanAtts == null) {
				continue;
			}
			
			// Walk its attributes.
			Enumeration spanAttNames = elemSpanAtts.getAttributeNames();
			while(spanAttNames.hasMoreElements()) {
				Object attName = spanAttNames.nextElement();
				// If the span style specifies that attribute...
				if(spanStyle.getAttribute(attName) != null) {
					// The first value found while walking outward wins; values already in the
					// result are never overwritten.
					if(!result.isDefined(attName)) { // ...and the final attributes don't.
						// Merge them into both sets.
						Object attValue = elemSpanAtts.getAttribute(attName);
						result.addAttribute(attName, attValue);
						spanAtts.addAttribute(attName, attValue);
					}
				}
			}
		}
		
		return result;
	}
}

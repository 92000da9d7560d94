package com.lorvoria.editlive.java2.editor.attributes.copy;

import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.collections.immutable.AttributePair;
import com.lorvoria.editlive.java2.editor.attributes.css.AttributePairs;
import com.lorvoria.editlive.java2.editor.attributes.impl.view.ViewAttributeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class AttributeDeepCopy {

	/**
	 * Nested attribute sets are copied recursively, so dest shares no nested sets with source.
	 * A view's literal attribute set (ViewAttributeSet) is shared as it is. A null value fails at getClass.
	 */
	public static MutableAttributeSet deepCopy(AttributeSet source) {
		MutableAttributeSet dest = DefaultAttributeSetFactory.instance().empty(source);
		
		for (AttributePair p : AttributePairs.resolvePairs(source)) {
			Object value = p.getValue();
			
			Object copiedValue;
			// Literal attributes shouldn't be copied.
			if (AttributeSet.class.isAssignableFrom(value.getClass()) && !ViewAttributeSet.class.isAssignableFrom(value.getClass())) {
				AttributeSet subAttributes = (AttributeSet) value;
				copiedValue = deepCopy(subAttributes);
				
			} else {
				copiedValue = value;
			}
			dest.addAttribute(p.getKey(), copiedValue);
		}
		return dest;
	}
}

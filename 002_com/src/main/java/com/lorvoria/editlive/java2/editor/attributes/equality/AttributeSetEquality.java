/*
 * Compares two attribute sets by their names and values. For text-direction keys, only presence on
 * both sides matters, not the value.
 */
package com.lorvoria.editlive.java2.editor.attributes.equality;

import com.lorvoria.collections.immutable.AttributePair;
import com.lorvoria.editlive.java2.editor.attributes.css.AttributePairs;
import com.lorvoria.editlive.util.core.StyleAttributes;

import javax.swing.text.AttributeSet;

public final class AttributeSetEquality {
	public static boolean equalAttributes(final AttributeSet left, final AttributeSet right) {
		final AttributePair[] leftPairs = AttributePairs.toPairs(left);
		final AttributePair[] rightPairs = AttributePairs.toPairs(right);
		
		// Sets with different name counts are unequal immediately.
		if (leftPairs.length != rightPairs.length) {
			return false;
		}
		
		for (final AttributePair lp : leftPairs) {
			
			final Object key = lp.getKey();
			
			final Object fromLeftSet = left.getAttribute(key);
			final Object fromRightSet = right.getAttribute(key);
			// Values are read with getAttribute. A key that yields null on either side makes the
			// sets unequal, while a text-direction key only needs a non-null value on both sides.
			if (fromLeftSet == null || fromRightSet == null) {
				return false;
			} else if (!StyleAttributes.isTextDirectionKey(key) && !fromLeftSet.equals(fromRightSet)) {
				return false;
			}
		}
		
		return true;
	}
}

/*
 * Merges an attribute-set value into a collection of pairs. If a set is already stored under the
 * same key, the new attributes are added to it; otherwise a new pair is added.
 */
package com.lorvoria.editlive.java2.editor.attributes.entries;

import com.lorvoria.collections.immutable.AttributePair;

import java.util.Collection;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class AttributeMerger {

	public static void mergeInto(Collection<AttributePair> entries, Object key, Object value) {
		if (!(value instanceof AttributeSet)) throw new IllegalArgumentException("Value must be AttributeSet");

		AttributeSet valueToMerge = (AttributeSet) value;

		AttributePair entry = findEntry(entries, key);

		if (entry == null) {
			PairCollections.addPair(entries, key, valueToMerge);
		} else {
			// The found value is cast to MutableAttributeSet, so a read-only set stored under that
			// key fails here.
			MutableAttributeSet set = (MutableAttributeSet) entry.getValue();
			set.addAttributes(valueToMerge);
		}
	}

	private static AttributePair findEntry(Collection<AttributePair> entries, Object key) {
		AttributePair entry = null;

		for (AttributePair p : entries) {
			// Keys match by identity, not equals. The loop keeps the last match, so when
			// duplicates exist, the latest one receives the merge.
			if (p.getKey() == key && p.getValue() instanceof AttributeSet) {
				entry = p;
			}
		}
		return entry;
	}
}

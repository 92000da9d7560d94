/*
 * Adds a key-value pair to a collection only when no pair equal to it by AttributePair equals is
 * already there.
 */
package com.lorvoria.editlive.java2.editor.attributes.entries;

import com.lorvoria.collections.immutable.AttributePair;

import java.util.Collection;

public final class PairCollections {
	public static void addPair(Collection<AttributePair> entries, Object key, Object value) {
		AttributePair newPair = AttributePair.of(key, value);
		if (!entries.contains(newPair)) {
			entries.add(newPair);
		}
	}
}

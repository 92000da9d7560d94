/*
 * Concatenates each item's string form in iteration order with no separator: ["a", "b"] gives
 * "ab", and an empty collection gives "".
 */
package com.lorvoria.text2;

import com.lorvoria.functional.function.Function;

import java.util.Collection;

public final class CollectionJoiner {
	public static <T> String join(final Collection<T> items, final Function<T, String> itemStringRep) {
		StringBuilder stringBuilder = new StringBuilder();
		for (T i : items) {
			stringBuilder.append(itemStringRep.apply(i));
		}
		return stringBuilder.toString();
	}
}

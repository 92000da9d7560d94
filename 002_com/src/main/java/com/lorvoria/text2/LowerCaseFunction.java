/*
 * Function that maps a NonBlankString to its text lowercased by String.toLowerCase(), which
 * follows the default locale.
 */
package com.lorvoria.text2;

import com.lorvoria.either.NonBlankString;
import com.lorvoria.functional.function.Function;

public final class LowerCaseFunction {
	public static final Function<NonBlankString, String> LOWER_CASE_FUNCTION = new Function<NonBlankString, String>() {
		@Override public String apply(NonBlankString nonBlankString) {
			return nonBlankString.toString().toLowerCase();
		}
	};
}

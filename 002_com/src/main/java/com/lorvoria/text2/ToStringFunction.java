/*
 * Shares one Function that calls toString, cast to any element type because it uses only Object
 * methods; a null input throws NullPointerException.
 */
package com.lorvoria.text2;

import com.lorvoria.functional.function.Function;

public final class ToStringFunction {

	private static Function<Object,String> FUNCTION = new Function<Object, String>() {
		@Override
		public String apply(Object o) {
			return o.toString();
		}
	};

	@SuppressWarnings("unchecked")
	public static <T> Function<T, String> getFunction() {
		return (Function<T, String>) FUNCTION;
	}

	public static <T> Function<T, String> instance() {
		return getFunction();
	}

}

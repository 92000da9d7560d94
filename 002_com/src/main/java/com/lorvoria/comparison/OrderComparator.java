/*
 * Adapts a three-way compare to BiFunction, so an ordering can be passed wherever a two-argument
 * function returning CompareResult is expected.
 */
package com.lorvoria.comparison;

import com.lorvoria.functional.function.BiFunction;

public abstract class OrderComparator<T> implements BiFunction<T,T,CompareResult> {

	/**
	 * Both arguments are unboxed, so a null Integer throws NullPointerException; compare(3, 5)
	 * gives LT.
	 */
	public static final BiFunction<Integer, Integer, CompareResult> INTEGER_ORDERING = new OrderComparator<Integer>() {
		@Override public CompareResult compare(final Integer int1, final Integer int2) {
			if (int1 > int2)
				return CompareResult.GT;
			else if (int1 < int2)
				return CompareResult.LT;
			else
				return CompareResult.EQ;
		}
	};

	public abstract CompareResult compare(T obj1, T obj2);

	public final CompareResult apply(final T obj1, final T obj2) {
		return compare(obj1, obj2);
	}
}

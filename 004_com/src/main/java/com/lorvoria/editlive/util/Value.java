package com.lorvoria.editlive.util;

/**
 * Supplies a single value of type T, read through get.
 */
public interface Value<T> {
	/**
	 * Get this value
	 */
	public T get();
}

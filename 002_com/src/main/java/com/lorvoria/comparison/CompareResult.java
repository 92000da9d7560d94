/*
 * Three-way comparison outcome: less than, equal to, or greater than.
 */
package com.lorvoria.comparison;

public enum CompareResult {
	LT, EQ, GT;
}

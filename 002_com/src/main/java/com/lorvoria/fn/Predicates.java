/*
 * Holds predicate helpers; anyMatch stops at the first item the predicate accepts and returns
 * false for an empty input.
 */
package com.lorvoria.fn;

import com.lorvoria.functional.function.Function;

/**
 * Operations involving predicates or sequences of predicates.
 * 
 */
public final class Predicates {

    public static <T> boolean anyMatch(Function<T, Boolean> predicate, Iterable<T> input) {
        for (T item : input) {
            boolean test = predicate.apply(item);
            if (test) {
                return true;
            }
        }
        return false;
    }

}

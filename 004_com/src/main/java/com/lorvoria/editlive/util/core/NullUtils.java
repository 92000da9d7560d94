/*
 * Static helpers that return the first non-null element, check an iterable for nulls, and swap a
 * null collection for an empty one.
 */
package com.lorvoria.editlive.util.core;

import java.util.Collection;
import java.util.Collections;

public class NullUtils {
    private NullUtils() {}

    public static <T> T coalesce(T... ts) {
        for (final T t : ts) {
            if (t != null) return t;
        }

        return null;
    }

    public static <T> T colasceIterable(Iterable<T> ts) {
        for (final T t : ts) {
            if (t != null) return t;
        }

        return null;
    }

    public static <T> boolean allNonNull(Iterable<T> ts) {
        // Stays false unless an element is seen, so an empty iterable yields false.
        boolean any = false;
        for (final T t : ts) {
            if (t == null) return false;
            any = true;
        }
        return any;
    }

    public static <T> Collection<T> ifNullEmptyCollection(Collection<T> c){
        // The empty list is immutable.
        return c == null ? Collections.<T>emptyList() : c;
    }
}

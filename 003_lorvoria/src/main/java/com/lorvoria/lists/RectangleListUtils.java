package com.lorvoria.lists;

import com.lorvoria.functional.function.Function;

import java.util.Collection;

/**
 * Searches over collections.
 */
public final class RectangleListUtils {
    private RectangleListUtils() {
    }

    /**
     * True when the predicate holds for some element; it stops at the first.
     */
    public static <A> boolean exists(Collection<? extends A> as, Function<? super A, Boolean> p) {
        for (A a : as) {
            if (p.apply(a)) return true;
        }
        return false;
    }
}

package com.lorvoria.func.projection;

import com.lorvoria.functional.function.Function;

/**
 * Functions that view a value as one of its supertypes.
 */
public final class Projections {

    private Projections() {
    }

    /**
     * The component itself, seen as a T.
     */
    @SuppressWarnings("unchecked")
    public static <T> Function component() {
        return new Function<Object, T>() {
            public T apply(Object component) {
                return (T) component;
            }
        };
    }
}

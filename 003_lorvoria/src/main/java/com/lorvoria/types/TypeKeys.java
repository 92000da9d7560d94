package com.lorvoria.types;

import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.Maybe;

/**
 * Type tests and casts as values and functions.
 */
public final class TypeKeys {
    private TypeKeys() {
    }

    /**
     * The value as the type, or null when it is not one.
     */
    public static <T> T cast(Object value, Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public static <T> T castTo(Object value, Class<T> type) {
        return cast(value, type);
    }

    public static <A> Function<A, Boolean> instanceOf(final Class<?> type) {
        return new Function<A, Boolean>() {
            public Boolean apply(A a) {
                return type.isInstance(a);
            }
        };
    }

    /**
     * Just the value as the type, or nothing.
     */
    public static <A, T> Function<A, Maybe<T>> keyOf(final Class<T> type) {
        return new Function<A, Maybe<T>>() {
            public Maybe<T> apply(A a) {
                return Maybe.fromNullable(cast(a, type));
            }
        };
    }
}

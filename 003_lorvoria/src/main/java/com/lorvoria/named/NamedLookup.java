package com.lorvoria.named;

import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.Maybe;

/**
 * Finds the constant of a {@link Named} enum by its type name.
 */
public final class NamedLookup {

    private NamedLookup() {
    }

    /**
     * The constant whose type name equals the given name exactly; nothing for an unknown or null
     * name.
     */
    public static <E extends Enum<E> & Named> Function<String, Maybe<E>> byName(final Class<E> type) {
        return new Function<String, Maybe<E>>() {
            public Maybe<E> apply(String name) {
                for (E constant : type.getEnumConstants()) {
                    if (constant.getTypeName().equals(name)) {
                        return Maybe.just(constant);
                    }
                }
                return Maybe.nothing();
            }
        };
    }
}

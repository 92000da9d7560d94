/*
 * Provides flip, which returns a two-argument function that takes its arguments in swapped order
 * and passes them on to the original.
 */
package com.lorvoria.fn;

import com.lorvoria.functional.function.BiFunction;

public final class BiFunctions {

    public static <A, B, C> BiFunction<B, A, C> flip(final BiFunction<A, B, C> function) {
        return new BiFunction<B, A, C>() {
            public final C apply(B b, A a) {
                return function.apply(a, b);
            }
        };
    }
}

/*
 * Supplies a function that returns its argument unchanged, typed so an input of a subtype comes
 * back as its supertype.
 */
package com.lorvoria.fn;

import com.lorvoria.functional.function.Function;

public final class IdentityFunctions {

    public static <B, A extends B> Function<A, B> identity() {
        return new Function<A, B>() {
            public final B apply(A a) {
                return a;
            }
        };
    }
}

/*
 * BiFunction that packs its two arguments into a Pair, as Option2.zip uses.
 */
package com.lorvoria.either;

import com.lorvoria.functional.function.BiFunction;

final class PairFactory<A, B> implements BiFunction<A, B, Pair<A, B>> {

    public final Pair<A, B> apply(A a, B b) {
        return Pair.of(a, b);
    }
}

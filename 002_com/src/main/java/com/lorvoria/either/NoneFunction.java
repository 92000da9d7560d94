/*
 * Ignores its input and returns Option2.none(); it backs the constant none functions on Option2.
 */
package com.lorvoria.either;

import com.lorvoria.functional.function.Function;

final class NoneFunction<A, T> implements Function<A, Option2<T>> {

    public final Option2<T> apply(A value) {
        return Option2.none();
    }

}

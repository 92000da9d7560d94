/*
 * Fold step for ConsList.append: conses each element onto the list already built from the elements
 * after it.
 */
package com.lorvoria.either;

import com.lorvoria.functional.function.BiFunction;

final class ConsListAppendFunction<A> implements BiFunction<A, ConsList<A>, ConsList<A>> {
    public final ConsList<A> apply(A value, ConsList<A> consList) {
        return consList.cons(value);
    }
}

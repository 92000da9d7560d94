/*
 * Fold step for ConsList.filter: conses the value onto the already filtered rest when the
 * predicate returns true, and otherwise passes the rest through unchanged.
 */
package com.lorvoria.either;

import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;

final class ConsListFilterFunction<A> implements BiFunction<A, ConsList<A>, ConsList<A>> {
    private Function<A, Boolean> predicate;

    ConsListFilterFunction(Function<A, Boolean> predicate) {
        this.predicate = predicate;
    }

    public final ConsList<A> apply(A value, ConsList<A> consList) {
        return predicate.apply(value) ? consList.cons(value) : consList;
    }
}

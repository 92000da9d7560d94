/*
 * Lifts fn to act on options via Option2.flatMap, for use as the mapping step in
 * DeferredValue.map.
 */
package com.lorvoria.o.deferred;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

final class MapStep<A, B> implements Function<Option2<A>, Option2<B>> {
    private Function<A, B> fn;

    MapStep(Function<A, B> fn) {
        this.fn = fn;
    }

    public Option2<B> apply(Option2<A> optionA) {
        return optionA.flatMap(fn);
    }
}

/*
 * Hands the mapping of a collection on to Lists.mapCollection of the h.combinators package, so
 * result order and null handling are those of that method.
 */
package com.lorvoria.functional.combinators;

import java.util.Collection;
import java.util.List;

import com.lorvoria.functional.function.Function;
import com.lorvoria.h.combinators.Lists;

/**
 * Maps each element of a collection, in order.
 */
public final class CollectionMapping {

    private CollectionMapping() {
    }

    public static <A, B> List<B> mapCollection(final Function<A, B> f, final Collection<A> items) {
        return Lists.mapCollection(f, items);
    }
}

package com.lorvoria.functional.combinators;

import java.util.List;

import com.lorvoria.functional.function.Function;
import com.lorvoria.h.combinators.Lists;

/**
 * Maps the elements of a list of lists, keeping its shape.
 */
public final class NestedLists {

    private NestedLists() {
    }

    public static <A, B> List<List<B>> mapNested(final Function<A, B> f, final List<List<A>> nested) {
        return Lists.mapNested(f, nested);
    }
}

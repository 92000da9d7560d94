package com.lorvoria.functional.fn;

import java.util.Collections;
import java.util.List;

import com.lorvoria.functional.function.Function;

/**
 * Functions over lists.
 */
public final class ListFunctions {

    private ListFunctions() {
    }

    /**
     * The returned function puts its argument alone in an unmodifiable list.
     */
    public static <A> Function<A, List<A>> wrapAsList() {
        return new Function<A, List<A>>() {
            public List<A> apply(final A a) {
                return Collections.singletonList(a);
            }
        };
    }

}

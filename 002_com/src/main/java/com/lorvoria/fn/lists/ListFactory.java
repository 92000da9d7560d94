package com.lorvoria.fn.lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists made from their elements; each may be changed by its caller.
 */
public final class ListFactory {

    private ListFactory() {
    }

    public static <T> List<T> of(final T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }

    public static <T> List<T> listOf(final T... items) {
        return of(items);
    }
}

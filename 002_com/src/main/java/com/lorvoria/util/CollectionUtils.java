package com.lorvoria.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

/**
 * Copies of collections and of what can be walked through.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static <T> List<T> toList(final Iterable<? extends T> items) {
        final List<T> list = new ArrayList<T>();
        for(final T item : items) {
            list.add(item);
        }
        return list;
    }

    public static <T> List<T> toList(final Enumeration<? extends T> items) {
        final List<T> list = new ArrayList<T>();
        while(items.hasMoreElements()) {
            list.add(items.nextElement());
        }
        return list;
    }

    /**
     * A new list with the same elements, which the caller may change freely.
     */
    public static <T> List<T> copy(final Collection<? extends T> items) {
        return new ArrayList<T>(items);
    }
}

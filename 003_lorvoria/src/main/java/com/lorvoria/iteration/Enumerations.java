package com.lorvoria.iteration;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Enumerations as lists and iterables.
 */
public final class Enumerations {
    private Enumerations() {
    }

    /**
     * The remaining elements in a new list; the enumeration is used up.
     */
    public static <T> List<T> toList(Enumeration<T> e) {
        return Collections.list(e);
    }

    /**
     * Walks the enumeration once, as the loop goes.
     */
    public static <T> Iterable<T> toIterable(final Enumeration<T> e) {
        return new Iterable<T>() {
            public Iterator<T> iterator() {
                return new Iterator<T>() {
                    public boolean hasNext() {
                        return e.hasMoreElements();
                    }

                    public T next() {
                        return e.nextElement();
                    }

                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }
}

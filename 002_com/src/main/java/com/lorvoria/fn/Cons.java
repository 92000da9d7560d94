/*
 * Builds a new list of the head followed by the tail's elements, without modifying the tail.
 */
package com.lorvoria.fn;

import java.util.ArrayList;
import java.util.List;

public final class Cons {

    public static <T> List<T> prepend(T head, List<T> tail) {
        List<T> result = new ArrayList<T>();
        result.add(head);
        result.addAll(tail);
        return result;
    }
}

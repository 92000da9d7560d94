package com.lorvoria.functional.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small list builders.
 */
public final class CollectionsUtil {
    private CollectionsUtil() {
    }

    /**
     * A new changeable list of the values, in order.
     */
    public static <T> List<T> asList(T... values) {
        return new ArrayList<T>(Arrays.asList(values));
    }
}

/*
 * Null-safe equality helpers, with arrays compared element by element and nested Object arrays
 * compared recursively.
 */
package com.lorvoria.editlive.util.core;

public class ComparisonUtils {
    private ComparisonUtils() {}

    public static boolean areEqual(Object value1, Object value2) {
        if (value1 == null) {
            return value2 == null;
        } else {
            return value1.equals(value2);
        }
    }

    /**
     * Throws NullPointerException if a or b itself is null; only elements may be null.
     */
    public static boolean deepArrayEquals(Object[] a, Object[] b) {
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; ++i) {
            // Only a's element decides recursion; a primitive array such as int[] is not Object[]
            // and falls through to equals.
            if (a[i] instanceof Object[]) {
                if (!(b[i] instanceof Object[])) {
                    return false;
                }
                if (!deepArrayEquals((Object[])a[i], (Object[])b[i])) {
                    return false;
                }
            }
            else if (!areEqual(a[i], b[i])) {
                return false;
            }
        }
        return true;
    }
}

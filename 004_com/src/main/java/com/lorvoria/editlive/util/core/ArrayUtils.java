package com.lorvoria.editlive.util.core;

public class ArrayUtils {
    private ArrayUtils() {}

    /**
     * Are all the elements of the passed array non-null (<code>true</code>) or
     * is at least one <code>null</code> (ie <code>false</code>)
     */
    public static boolean areAllElementsNonNull(Object[] input) {
        // Returns true for an empty array. A null array throws NullPointerException.
        for (int i = 0; i < input.length; i++) {
            if (input[i] == null) {
                return false;
            }
        }
        return true;
    }
}

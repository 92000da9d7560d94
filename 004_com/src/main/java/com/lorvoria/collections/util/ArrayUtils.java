/*
 * Static array helpers: a null check that stops at the first null element, and concat, which
 * builds a new array with array1's runtime type.
 */
package com.lorvoria.collections.util;

import java.util.Arrays;

public class ArrayUtils {
  private ArrayUtils() {}

  public static boolean areAllElementsNonNull(Object[] input) {
    for (Object anInput : input) {
        if (anInput == null) {
            return false;
        }
    }
    return true;
  }

  public static <T> T[] concat(T[] array1, T[] array2) {
    // Copying past array1's end pads the new array with nulls, and arraycopy then fills those
    // slots with array2's elements.
    T[] r = Arrays.copyOfRange(array1, 0, array1.length + array2.length);
    System.arraycopy(array2, 0, r, array1.length, array2.length);
    return r;
  }
}

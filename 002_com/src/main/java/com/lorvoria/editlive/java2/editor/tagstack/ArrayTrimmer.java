/*
 * Returns a copy without the first skipLength entries; for example, 5 entries with a skip of 2
 * give the last 3. A skip above the length throws NegativeArraySizeException.
 */
package com.lorvoria.editlive.java2.editor.tagstack;

import com.lorvoria.collections.immutable.AttributePair;

public final class ArrayTrimmer {
  public static AttributePair[] copyFrom(AttributePair[] array, int skipLength) {
    final AttributePair[] output = new AttributePair[array.length - skipLength];
    System.arraycopy(array, skipLength, output, 0, output.length);
    return output;
  }
}

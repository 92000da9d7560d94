/*
 * Fixed-arity list builders. The lists come from Arrays.asList, so set works, but add and remove
 * throw UnsupportedOperationException; null elements are accepted.
 */
package com.lorvoria.functional;

import java.util.Arrays;
import java.util.List;

public final class Lists {

  public static <A> List<A> listOf(A t1, A t2) {
    return Arrays.asList(t1, t2);
  }

  public static <A> List<A> listOf(A t1, A t2, A t3) {
    return Arrays.asList(t1, t2, t3);
  }

  public static <A> List<A> listOf(A t1, A t2, A t3, A t4) {
    return Arrays.asList(t1, t2, t3, t4);
  }

}

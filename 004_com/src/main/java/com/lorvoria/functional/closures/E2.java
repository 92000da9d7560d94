package com.lorvoria.functional.closures;

/**
 * 2 argument closure that may throw an exception of type X.
 */
public interface E2<A, B, C, X extends Throwable> {

  /**
   * A two-argument function whose only checked exception is X.
   */
  C apply(final A a, final B b) throws X;

}

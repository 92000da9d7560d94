package com.lorvoria.functional.closures;

/**
 * 3 argument closure that may throw an exception of type X.
 */
public interface E3<A, B, C, D, X extends Throwable> {

  /**
   * A three-argument function whose only checked exception is X.
   */
  D apply(final A a, final B b, final C c) throws X;

}

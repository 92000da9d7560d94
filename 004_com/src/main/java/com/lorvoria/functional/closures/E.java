package com.lorvoria.functional.closures;

/**
 * 1 argument closures - functional operators
 */
public interface E<A, B, C extends Throwable> {

  /**
   * A one-argument function whose only checked exception is C.
   */
  B apply(final A a) throws C;

}

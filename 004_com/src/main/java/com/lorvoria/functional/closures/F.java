package com.lorvoria.functional.closures;

/**
 * 1 input arity functional operators
 */
public interface F<A, B> {

  /**
   * A one-argument function that declares no checked exceptions, unlike E.
   */
  B apply(final A a);

}

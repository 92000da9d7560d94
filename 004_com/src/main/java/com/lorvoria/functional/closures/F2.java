/*
 * Two-argument function interface producing a C from an A and a B.
 */
package com.lorvoria.functional.closures;

/**
 * 2 argument closure.
 */
public interface F2<A, B, C> {

  C apply(final A a, final B b);

}

/*
 * Three-argument function interface producing a D from an A, B and C.
 */
package com.lorvoria.functional.closures;

/**
 * 3 argument closure.
 */
public interface F3<A, B, C, D> {

  D apply(final A a, final B b, final C c);

}

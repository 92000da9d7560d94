package com.lorvoria.functional.function;

/**
 * A three-argument function.
 */
public interface TriFunction<A, B, C, D> {

    D apply(A a, B b, C c);

}

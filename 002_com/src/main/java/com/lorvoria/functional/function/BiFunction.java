package com.lorvoria.functional.function;

/**
 * A two-argument function.
 */
public interface BiFunction<A, B, C> {

    C apply(A a, B b);

}

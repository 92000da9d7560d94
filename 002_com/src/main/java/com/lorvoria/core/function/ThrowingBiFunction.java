package com.lorvoria.core.function;

/**
 * A two-argument function that may throw any exception.
 */
public interface ThrowingBiFunction<A, B, C> {

    C apply(A a, B b) throws Exception;

}

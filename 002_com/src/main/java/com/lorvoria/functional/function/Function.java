package com.lorvoria.functional.function;

/**
 * A one-argument function.
 */
public interface Function<A, B> {

    B apply(A a);

}

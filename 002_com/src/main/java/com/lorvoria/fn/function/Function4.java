package com.lorvoria.fn.function;

/**
 * A four-argument function.
 */
public interface Function4<A, B, C, D, E> {

    E apply(A a, B b, C c, D d);

}

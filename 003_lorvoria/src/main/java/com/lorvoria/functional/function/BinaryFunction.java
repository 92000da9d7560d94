package com.lorvoria.functional.function;

/**
 * A function of two arguments.
 */
public abstract class BinaryFunction<A, B, C> {
    public abstract C apply(A a, B b);
}

package com.lorvoria.fp.function;

/**
 * A one-argument function whose only checked exception is X.
 */
public interface ThrowingFunction<A, B, X extends Throwable> {

    B apply(A a) throws X;

}

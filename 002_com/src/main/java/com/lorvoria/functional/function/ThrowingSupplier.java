package com.lorvoria.functional.function;

/**
 * A supplier whose only checked exception is X.
 */
public interface ThrowingSupplier<A, X extends Throwable> {

    A get() throws X;

}

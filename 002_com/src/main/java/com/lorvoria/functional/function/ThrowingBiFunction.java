/*
 * A two-argument function whose apply may throw only the checked exception X, besides unchecked
 * ones.
 */
package com.lorvoria.functional.function;

public interface ThrowingBiFunction<A, B, C, X extends Throwable> {

    C apply(A a, B b) throws X;

}

package com.lorvoria.core.function;

import java.io.IOException;

/**
 * A two-argument function that reads, and so may throw IOException.
 */
public interface ThrowingBiFunction<A, B, C> {

    C apply(A a, B b) throws IOException;

}

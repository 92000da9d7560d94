package com.lorvoria.functional.core;

/**
 * Work that may throw the checked exception C.
 */
public interface ThrowingRunnable<C extends Throwable> {
    void run() throws C;
}

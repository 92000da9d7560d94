package com.lorvoria.editlive.guard;

import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.function.ThrowingSupplier;

/**
 * Runs a call inside whatever the guard sets up and takes down around it, and gives back what the
 * call gives.
 */
public interface CallGuard {

    <T> T call(Supplier<T> f);

    <T, X extends Throwable> T call(ThrowingSupplier<T, X> f) throws X;
}

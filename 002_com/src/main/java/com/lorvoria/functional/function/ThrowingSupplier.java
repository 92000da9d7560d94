package com.lorvoria.functional.function;

import com.lorvoria.either.Unit;
import com.lorvoria.fp.function.ThrowingFunction;

/**
 * A supplier whose only checked exception is X. As a ThrowingFunction over Unit, apply ignores its
 * argument and returns get().
 */
public interface ThrowingSupplier<A, X extends Throwable> extends ThrowingFunction<Unit, A, X> {

    A get() throws X;

    default A apply(final Unit unit) throws X {
        return get();
    }

}

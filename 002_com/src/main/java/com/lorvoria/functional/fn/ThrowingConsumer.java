package com.lorvoria.functional.fn;

import com.lorvoria.either.Unit;
import com.lorvoria.fp.function.ThrowingFunction;

/**
 * A ThrowingFunction run for its side effect; apply always returns Unit.INSTANCE.
 */
public abstract class ThrowingConsumer<A, X extends Throwable> implements ThrowingFunction<A, Unit, X> {

    public final Unit apply(final A a) throws X {
        accept(a);
        return Unit.INSTANCE;
    }

    /**
     * Performs the side effect on the given argument.
     */
    public abstract void accept(A a) throws X;

}

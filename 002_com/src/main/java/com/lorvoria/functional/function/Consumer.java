package com.lorvoria.functional.function;

import com.lorvoria.either.Unit;

/**
 * A Function run for its side effect; apply always returns Unit.INSTANCE.
 */
public abstract class Consumer<A> implements Function<A, Unit> {

    public final Unit apply(final A a) {
        perform(a);
        return Unit.INSTANCE;
    }

    /**
     * Performs the side effect on the given argument.
     */
    public abstract void perform(A a);

}

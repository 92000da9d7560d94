package com.lorvoria.fp.func;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.BiFunction;

/**
 * A BiFunction run for its side effect; apply always returns Unit.INSTANCE. Callers name the
 * effect perform or accept; a subclass overrides one of the two and the other hands on to it.
 */
public abstract class BiConsumer<A, B> implements BiFunction<A, B, Unit> {

    public final Unit apply(final A a, final B b) {
        perform(a, b);
        return Unit.INSTANCE;
    }

    public void perform(final A a, final B b) {
        accept(a, b);
    }

    public void accept(final A a, final B b) {
        perform(a, b);
    }

}

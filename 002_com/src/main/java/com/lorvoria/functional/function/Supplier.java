package com.lorvoria.functional.function;

import com.lorvoria.either.Unit;

/**
 * A Function over Unit; apply ignores its argument and returns get().
 */
public abstract class Supplier<B> implements Function<Unit, B> {

    public final B apply(final Unit unit) {
        return get();
    }

    public abstract B get();

}

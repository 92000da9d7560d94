package com.lorvoria.functional.core;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Supplier;

/**
 * A Supplier run for its side effect; get always returns Unit.INSTANCE.
 */
public abstract class Task extends Supplier<Unit> {

    public final Unit get() {
        perform();
        return Unit.INSTANCE;
    }

    /**
     * Performs the side effect.
     */
    public abstract void perform();

}

package com.lorvoria.core.task;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.ThrowingSupplier;

/**
 * A ThrowingSupplier run for its side effect; get always returns Unit.INSTANCE.
 */
public abstract class ThrowingTask<C extends Throwable> implements ThrowingSupplier<Unit, C> {

    public final Unit get() throws C {
        perform();
        return Unit.INSTANCE;
    }

    /**
     * Performs the side effect.
     */
    public abstract void perform() throws C;

}

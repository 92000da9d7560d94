package com.lorvoria.functional.function;

import com.lorvoria.h.c.a.ActionResult;

/**
 * Receives a value and gives nothing back. As a function it performs on each apply.
 */
public abstract class Callback<T> implements Function<T, ActionResult> {
    public abstract void perform(T t);

    public ActionResult apply(T t) {
        perform(t);
        return ActionResult.DONE;
    }
}

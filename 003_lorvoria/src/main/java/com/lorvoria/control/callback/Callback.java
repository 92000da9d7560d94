package com.lorvoria.control.callback;

import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.ActionResult;

/**
 * Asks the user (or another source) for a value and hands it to the action given, if and when one
 * is chosen.
 */
public abstract class Callback<T> {

    public abstract void call(Function<T, ActionResult> action);
}

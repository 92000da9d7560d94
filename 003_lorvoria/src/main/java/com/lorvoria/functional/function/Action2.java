package com.lorvoria.functional.function;

import com.lorvoria.h.c.a.ActionResult;

/**
 * An action that takes nothing and gives nothing. As a supplier it performs the action on each
 * get.
 */
public abstract class Action2 extends Supplier<ActionResult> {
    public abstract void perform();

    public ActionResult get() {
        perform();
        return ActionResult.DONE;
    }
}

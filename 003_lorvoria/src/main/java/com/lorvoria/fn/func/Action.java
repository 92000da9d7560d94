package com.lorvoria.fn.func;

/**
 * A piece of work that takes nothing and gives nothing.
 */
public abstract class Action {
    public abstract void perform();
}

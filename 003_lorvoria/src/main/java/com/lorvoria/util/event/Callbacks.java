/*
 * Gives callbacks whose perform ignores its argument; none, ignore and noop each return such a
 * callback, with ignore and noop delegating to none.
 */
package com.lorvoria.util.event;

import com.lorvoria.functional.function.Callback;

/**
 * Callbacks that do nothing with what they are given.
 */
public final class Callbacks {
    private Callbacks() {
    }

    public static <T> Callback<T> none() {
        return new Callback<T>() {
            public void perform(T t) {
            }
        };
    }

    public static <T> Callback<T> ignore() {
        return none();
    }

    public static <T> Callback<T> noop() {
        return none();
    }
}

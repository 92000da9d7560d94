/*
 * Passes the value held in a Maybe result to the stored callback; an empty Maybe calls nothing.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.functional.function.Callback;
import com.lorvoria.h.c.a.Maybe;

final class ListenerRegistrar extends Callback {

    private Callback action;

    ListenerRegistrar(Callback action) {
        this.action = action;
    }

    public final void perform(Object result) {
        ((Maybe)result).forEach(action);
    }
}

/*
 * Keeps listeners of type T in insertion order and, on invoke, passes each one to the single
 * Effect1 given at construction. invokeF wraps invoke as a no-argument Effect that can be handed
 * to other code.
 */
package com.lorvoria.editlive.events;

import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.Effect1;

import java.util.LinkedList;
import java.util.List;

public class Eventer<T> {

    public static <T> Eventer<T> eventer(Effect1<T> invoker) { return new Eventer<T>(invoker); }

    private final List<T> listeners = new LinkedList<T>();
    private final Effect1<T> invoker;

    public Effect invokeF = new Effect() {
        @Override public void perform() { Eventer.this.invoke(); }
    };

    public void invoke() {
        for (T listener : listeners) invoker.perform(listener);
    }

    private Eventer(Effect1<T> invoker) {
        this.invoker = invoker;
    }

    /**
     * Duplicates are not checked, so a listener added twice is passed to the invoker twice per
     * invoke.
     */
    public void addListener(T listener) { listeners.add(listener); }


}

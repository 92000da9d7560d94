package com.lorvoria.fp.func;

/**
 * A two-argument side effect. Callers name it perform or accept; a subclass overrides one of the
 * two and the other hands on to it.
 */
public abstract class BiConsumer<A, B> {

    public void perform(final A a, final B b) {
        accept(a, b);
    }

    public void accept(final A a, final B b) {
        perform(a, b);
    }

}

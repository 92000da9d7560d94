package com.lorvoria.functional.core;

/**
 * Applies a target to an argument, for example a listener to an event.
 */
public interface Executor<A, B> {

    Object apply(A a, B b);

}

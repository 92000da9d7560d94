/*
 * A callback that takes three arguments and returns nothing.
 */
package com.lorvoria.core.function;

/**
 * A three-argument side effect.
 */
public interface TriProcedure<A, B, C> {

    void perform(A a, B b, C c);

    /**
     * Simply forwards to perform.
     */
    default void accept(A a, B b, C c) {
        perform(a, b, c);
    }

}

/*
 * Holds one shared guard that runs each call with nothing set up around it. Both call forms return
 * what the supplier gives, and a ThrowingSupplier's exception passes straight through.
 */
package com.lorvoria.editlive.guard;

import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.function.ThrowingSupplier;

/**
 * Ready-made guards.
 */
public final class CallGuards {

    /**
     * The guard keeps no state, so this one instance serves every caller.
     */
    private static final CallGuard DIRECT = new CallGuard() {
        public <T> T call(final Supplier<T> f) {
            return f.get();
        }

        public <T, X extends Throwable> T call(final ThrowingSupplier<T, X> f) throws X {
            return f.get();
        }
    };

    private CallGuards() {
    }

    /**
     * A guard that sets nothing up: the call just runs.
     */
    public static CallGuard direct() {
        return DIRECT;
    }
}

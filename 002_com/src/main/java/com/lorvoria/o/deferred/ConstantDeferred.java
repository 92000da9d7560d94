package com.lorvoria.o.deferred;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;

// Hands the same value to every subscriber straight away.
final class ConstantDeferred<A> extends Deferred<A> {
    private A value;

    ConstantDeferred(A v) {
        value = v;
    }

    public void subscribe(Function<A, Unit> callback) {
        // Runs on the subscriber's own thread before subscribe returns; every subscriber gets the
        // same instance.
        callback.apply(value);
    }
}

/*
 * Deferred that ignores its callback, so subscribers are never called; a loader built on it stays
 * LOADING.
 */
package com.lorvoria.o.deferred;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;

public final class Deferreds {

    public static <T> Deferred<T> never() {
        return new Deferred<T>() {
            @Override
            public void subscribe(Function<T, Unit> callback) {
            }
        };
    }

}

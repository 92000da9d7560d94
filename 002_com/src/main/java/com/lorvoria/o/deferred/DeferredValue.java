/*
 * Treats a deferred option as a result that either succeeds with a value or fails. A present
 * option goes to onSuccess and an empty one goes to onFailure, through ResultCallback.
 */
package com.lorvoria.o.deferred;

import com.lorvoria.either.Option2;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;

public final class DeferredValue<A> {

    private final Deferred<Option2<A>> deferred;

    private DeferredValue(Deferred<Option2<A>> optionDeferred) {
        this.deferred = optionDeferred;
    }

    public static <T> DeferredValue<T> of(Deferred<Option2<T>> optionDeferred) {
        return new DeferredValue<T>(optionDeferred);
    }

    public static <T> DeferredValue<T> empty() {
        // This constant is already empty, so subscribers get onFailure at once on the calling
        // thread.
        Deferred<Option2<T>> constant = new ConstantDeferred<Option2<T>>(Option2.<T>none());
        return DeferredValue.of(constant);
    }

    public <B> DeferredValue<B> map(final Function<A, B> fn) {
        // MapStep applies fn inside the option, so the result stays a deferred option.
        return new DeferredValue<B>(deferred.map(new MapStep<A, B>(fn)));
    }

  public void subscribe(Function<A, Unit> onSuccess, Function<Unit, Unit> onFailure) {
    ResultCallback<A> rc = new ResultCallback<A>(onSuccess, onFailure);
    deferred.subscribe(rc);
  }
}

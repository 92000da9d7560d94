/*
 * Adapter that DeferredValue.subscribe hands to the wrapped deferred: each delivered option is
 * folded into onSuccess when it holds a value, or into onFailure otherwise.
 */
package com.lorvoria.o.deferred;

import com.lorvoria.either.Option2;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;

final class ResultCallback<A> extends Consumer<Option2<A>> {
    private Function<A, Unit> onSuccess;
    private Function<Unit, Unit> onFailure;

    ResultCallback(Function<A, Unit> onSuccess, Function<Unit, Unit> onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void perform(Option2<A> optionA) {
        optionA.fold(onSuccess, onFailure);
    }
}

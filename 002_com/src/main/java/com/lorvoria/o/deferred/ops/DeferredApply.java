/*
 * Deferred that recomputes fn(value) on a new background thread for every subscribe, so callbacks
 * run off the subscribing thread and results are not shared.
 */
package com.lorvoria.o.deferred.ops;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;
import com.lorvoria.o.deferred.Deferred;

final class DeferredApply<A, B> extends Deferred<B> {

  final Function<A, B> fn;

  final A value;

  DeferredApply(Function<A, B> fn, A value) {
    this.fn = fn;
    this.value = value;
  }

  @Override
  public void subscribe(Function<B, Unit> callback) {
    ApplyStep<A, B> applyStep = new ApplyStep<A, B>(this, callback);
    BackgroundRunner.start(applyStep);
  }

}

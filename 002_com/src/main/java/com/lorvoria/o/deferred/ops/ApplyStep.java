/*
 * Background body of a DeferredApply subscription: computes owner.fn(owner.value) and hands the
 * result to the subscriber's callback on the same thread.
 */
package com.lorvoria.o.deferred.ops;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.core.Task;

final class ApplyStep<A, B> extends Task {

  private Function<B, Unit> fn;

  private DeferredApply<A, B> owner;

  ApplyStep(DeferredApply<A, B> owner, Function<B, Unit> fn) {
    this.owner = owner;
    this.fn = fn;
  }

  @Override
  public void perform() {
    B b = owner.fn.apply(owner.value);
    fn.apply(b);
  }

}

package com.lorvoria.o.deferred.ops;

import com.lorvoria.functional.function.Function;
import com.lorvoria.o.deferred.Deferred;

public final class DeferredFactory {

  /**
   * Creates a deferred that applies the function to the value on a
   * low-priority background thread each time it is subscribed to.
   *
   * @param fn    Task to be executed.
   * @param value Value to supply to the task.
   * @param <A>   Parameter type of the task.
   * @param <B>   Return type of the task.
   * @return A deferred value, based on the calculation
   */
  public static <A, B> Deferred<B> create(Function<A, B> fn, A value) {
    // Nothing runs until subscribe. Each subscription starts its own thread, so two subscribers
    // compute fn twice.
    return new DeferredApply<A, B>(fn, value);
  }

}

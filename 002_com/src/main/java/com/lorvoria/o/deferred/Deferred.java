/*
 * Push-style source of values: subscribe hands each produced value to the callback, and map builds
 * a derived source without subscribing yet.
 */
package com.lorvoria.o.deferred;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.combinators.Functions;

public abstract class Deferred<A> {

  public abstract void subscribe(Function<A, Unit> callback);

  public final <B> Deferred<B> map(final Function<A, B> fn) {
      return new Deferred<B>() {
          @Override
          public void subscribe(Function<B, Unit> callback) {
              // Subscribing to the mapped deferred subscribes to the source and runs fn on each
              // value before the callback sees it.
              Deferred.this.subscribe(Functions.compose(callback, fn));
          }
      };
  }

}

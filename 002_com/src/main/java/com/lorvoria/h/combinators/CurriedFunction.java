package com.lorvoria.h.combinators;

import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;

/**
 * Return a Function of Function representing the
 * currying of a BiFunction
 *
 @param <A> The first argument type
 @param <B> The second argument type
 @param <C> The result type
 */
final class CurriedFunction<A, B, C> implements Function<A, Function<B, C>> {
  final BiFunction<A, B, C> biFunction;

  CurriedFunction(BiFunction<A, B, C> biFunction) {
    this.biFunction = biFunction;
  }

  /**
   * Each call captures a and returns a new one-argument function. biFunction runs only when that
   * function is applied.
   */
  @Override
  public Function<B, C> apply(final A a) {
    return new Function<B, C>() {
      public C apply(B b) { return biFunction.apply(a, b); }
    };
  }
}

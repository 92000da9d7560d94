/*
 * Value branch for the three-way LoggedOptional.zipWith: fixes the first value as f's first
 * argument with Partials.bindTriFunction, then zips the second and third instances with the
 * two-argument result, while flatMap adds the first instance's log in front.
 */
package com.lorvoria.either;

import com.lorvoria.h.combinators.Partials;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.TriFunction;

final class ZipWithBound<A, B, C, D> implements Function<A, LoggedOptional<D>> {
  private LoggedOptional<B> second;
  private LoggedOptional<C> third;
  private TriFunction<A, B, C, D> function;

  ZipWithBound(
    final LoggedOptional<B> second,
    final LoggedOptional<C> third, final TriFunction<A, B, C, D> function) {
    this.second = second;
    this.third = third;
    this.function = function;
  }

  public LoggedOptional<D> apply(final A value) {
    return LoggedOptional.zipWith(second, third, Partials.bindTriFunction(function, value));
  }
}

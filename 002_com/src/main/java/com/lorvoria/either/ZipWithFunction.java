/*
 * Value branch for the two-way LoggedOptional.zipWith: given the first value, maps the second
 * instance through function, so the result carries the second instance's log, which flatMap then
 * prefixes with the first's.
 */
package com.lorvoria.either;

import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;

final class ZipWithFunction<A, B, C> implements Function<A, LoggedOptional<C>> {
  private LoggedOptional<B> second;
  final BiFunction<A, B, C> function;

  ZipWithFunction(
    final LoggedOptional<B> second,
    final BiFunction<A, B, C> function) {
    this.second = second;
    this.function = function;
  }

  public LoggedOptional<C> apply(final A first) {
    return second.map(new Function<B, C>() {
      public C apply(final B b) {
        return function.apply(first, b);
      }
    });
  }
}

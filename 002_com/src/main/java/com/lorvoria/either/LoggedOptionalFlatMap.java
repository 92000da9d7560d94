/*
 * Value branch of LoggedOptional.flatMap: applies the function, then puts the log gathered so far
 * in front of the log the function returned, keeping messages in call order.
 */
package com.lorvoria.either;

import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;

import java.util.List;

final class LoggedOptionalFlatMap<A, B> implements BiFunction<List<String>, A, LoggedOptional<B>> {
  private Function<A, LoggedOptional<B>> function;

  LoggedOptionalFlatMap(final Function<A, LoggedOptional<B>> function) {
    this.function = function;
  }

  public LoggedOptional<B> apply(final List<String> log, final A a) {
    return function.apply(a).prependLog(log);
  }
}

/*
 * Value branch of LoggedOptional.flatMapLogged: the function's LoggedValue gets the log gathered
 * so far in front of its own and is then wrapped as a present value.
 */
package com.lorvoria.either;

import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;

import java.util.List;

final class LoggedValueFlatMap<A, B> implements BiFunction<List<String>, A, LoggedOptional<B>> {
  private Function<A, LoggedValue<B>> function;

  LoggedValueFlatMap(final Function<A, LoggedValue<B>> function) {
    this.function = function;
  }

  public LoggedOptional<B> apply(final List<String> logs, final A a) {
    return LoggedOptional.fromLogged(function.apply(a).prependLog(logs));
  }
}

/*
 * Value branch of LoggedOptional.mapOptional: the function's option becomes the result and the log
 * gathered so far is carried over unchanged, with no new messages.
 */
package com.lorvoria.either;

import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;

import java.util.List;

final class OptionFlatMap<A, B> implements BiFunction<List<String>, A, LoggedOptional<B>> {
  private Function<A, Option2<B>> function;

  OptionFlatMap(final Function<A, Option2<B>> function) {
    this.function = function;
  }

  public LoggedOptional<B> apply(final List<String> log, final A a) {
    return LoggedOptional.ofOptionLog(function.apply(a), log);
  }
}

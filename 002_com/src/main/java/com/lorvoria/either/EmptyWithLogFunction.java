/*
 * Empty-result branch for LoggedOptional's flatMap variants: turns the carried log into an empty
 * LoggedOptional that keeps that log.
 */
package com.lorvoria.either;

import com.lorvoria.functional.function.Function;

import java.util.List;

final class EmptyWithLogFunction<B> implements Function<List<String>, LoggedOptional<B>> {
  public LoggedOptional<B> apply(final List<String> log) {
    return LoggedOptional.emptyWithLog(log);
  }
}

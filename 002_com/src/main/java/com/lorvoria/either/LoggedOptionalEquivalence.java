/*
 * Equivalence for LoggedOptional that compares the wrapped LoggedValues: the options by the given
 * element equivalence through Option2.optionEquality, and the logs strictly.
 */
package com.lorvoria.either;

import com.lorvoria.equality.Equivalence;

final class LoggedOptionalEquivalence extends Equivalence<LoggedOptional<?>> {
  private Equivalence<Object> equivalence;

  LoggedOptionalEquivalence(final Equivalence<Object> equivalence) {
    this.equivalence = equivalence;
  }

  @Override
  public boolean areEqual(
    final LoggedOptional<?> a,
    final LoggedOptional<?> b) {
    return LoggedValue
      .equalityOf(Option2.<Object>optionEquality(equivalence))
      .areEqual((LoggedValue) a.value, (LoggedValue) b.value);
  }
}

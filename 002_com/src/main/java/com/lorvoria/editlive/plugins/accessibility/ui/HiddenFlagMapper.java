/*
 * Resolves a filter state when a stored Boolean exists: a configured Hidden state wins, and
 * otherwise the stored Boolean becomes a TriState.
 */
package com.lorvoria.editlive.plugins.accessibility.ui;

import com.lorvoria.editlive.plugins.accessibility.config.TriState;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.Predicates;

final class HiddenFlagMapper implements Function<Boolean, TriState> {
  private Option2<TriState> flag;

  HiddenFlagMapper(Option2<TriState> flag) {
    this.flag = flag;
  }

  @Override
  public TriState apply(Boolean b) {
    // Example: a flag holding Hidden with b false gives Hidden, while an empty flag or one holding
    // True with b false gives TriState.of(false).
    return flag.filter(Predicates.equalTo(TriState.Hidden)).orValue(TriState.of(b));
  }
}

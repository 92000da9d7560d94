/*
 * Resolves a filter state when no stored value exists: the configured state if present, otherwise
 * TriState.True.
 */
package com.lorvoria.editlive.plugins.accessibility.ui;

import com.lorvoria.editlive.plugins.accessibility.config.TriState;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Unit;

final class TrueFlagMapper implements Function<Unit, TriState> {
  private Option2<TriState> flag;

  TrueFlagMapper(Option2<TriState> flag) {
    this.flag = flag;
  }

  @Override
  public TriState apply(Unit u) {
    // Unit carries no data, so only the configured flag decides the result.
    return flag.orValue(TriState.True);
  }
}

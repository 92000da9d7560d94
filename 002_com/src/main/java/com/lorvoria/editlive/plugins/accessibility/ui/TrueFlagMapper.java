package com.lorvoria.editlive.plugins.accessibility.ui;

import com.lorvoria.editlive.plugins.accessibility.config.TriState;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Option2;

/**
 * Ignores the argument and returns the flag, or True when the flag is empty.
 */
final class TrueFlagMapper implements Function<Boolean, TriState> {
  private Option2<TriState> flag;

  TrueFlagMapper(Option2<TriState> flag) {
    this.flag = flag;
  }

  @Override
  public TriState apply(Boolean b) {
    return flag.orValue(TriState.True);
  }
}

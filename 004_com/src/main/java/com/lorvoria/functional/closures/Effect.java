/*
 * Thunk whose get runs perform for its side effect and always returns the shared Unit value.
 */
package com.lorvoria.functional.closures;

import com.lorvoria.functional.data.Unit;

public abstract class Effect extends Thunk<Unit> {
  public final Unit get() {
    perform();
    return Unit.unit;
  }

  /**
   * Performs the side effect.
   */
  public abstract void perform();
}

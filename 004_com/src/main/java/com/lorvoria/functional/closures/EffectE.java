/*
 * Side-effect thunk whose perform may throw C; when perform completes, get returns the shared Unit
 * value.
 */
package com.lorvoria.functional.closures;

import com.lorvoria.functional.data.Unit;

public abstract class EffectE<C extends Throwable> extends ThunkE<Unit, C> {
  public final Unit get() throws C {
    perform();
    return Unit.unit;
  }

  /**
   * Performs the side effect.
   */
  public abstract void perform() throws C;
}

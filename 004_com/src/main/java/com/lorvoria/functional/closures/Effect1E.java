package com.lorvoria.functional.closures;

import com.lorvoria.functional.data.Unit;

/**
 * Like Effect1, but perform and apply may throw C.
 */
public abstract class Effect1E<A, C extends Throwable> implements E<A, Unit, C> {
  public final Unit apply(final A a) throws C {
    perform(a);
    return Unit.unit;
  }

  /**
   * Performs the side effect on the given argument.
   */
  public abstract void perform(final A a) throws C;
}

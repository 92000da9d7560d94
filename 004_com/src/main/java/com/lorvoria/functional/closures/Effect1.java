package com.lorvoria.functional.closures;

import com.lorvoria.functional.data.Unit;

/**
 * An F run for its side effect; apply always returns Unit.unit.
 */
public abstract class Effect1<A> implements F<A, Unit> {
  public final Unit apply(final A a) {
    perform(a);
    return Unit.unit;
  }

  /**
   * Performs the side effect on the given argument.
   */
  public abstract void perform(final A a);
}

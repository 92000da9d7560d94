package com.lorvoria.functional.closures;

import com.lorvoria.functional.data.Unit;

/**
 * An F2 run for its side effect; apply always returns Unit.unit.
 */
public abstract class Effect2<A, B> implements F2<A, B, Unit> {
  public final Unit apply(final A a, final B b) {
    perform(a, b);
    return Unit.unit;
  }

  /**
   * Performs the side effect on the given arguments.
   */
  public abstract void perform(final A a, final B b);
}

/*
 * Zero-argument computation exposed as an F over Unit; apply ignores its argument and calls get.
 */
package com.lorvoria.functional.closures;

import com.lorvoria.functional.data.Unit;

public abstract class Thunk<B> implements F<Unit, B> {
  public final B apply(final Unit unit) {
    return get();
  }

  public abstract B get();
}

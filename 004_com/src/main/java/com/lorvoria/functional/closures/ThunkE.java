/*
 * Zero-argument computation that may throw C; apply ignores its Unit argument and delegates to
 * get.
 */
package com.lorvoria.functional.closures;

import com.lorvoria.functional.data.Unit;

public abstract class ThunkE<B, C extends Throwable> implements E<Unit, B, C> {
  public final B apply(final Unit unit) throws C {
    return get();
  }

  public abstract B get() throws C;
}

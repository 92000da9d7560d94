/*
 * Runs effects and thunks while catching what they throw: swallowIfFails only logs a fixed message
 * at debug level, and the safe variants route through catchAsEither to turn a normal result into
 * Either.good and a caught throwable into Either.bad.
 */
package com.lorvoria.functional.factory;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.collections.immutable.Either;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.EffectE;
import com.lorvoria.functional.closures.Thunk;
import com.lorvoria.functional.closures.ThunkE;
import com.lorvoria.functional.data.Unit;

public class Catcher {

  private Catcher() {

  }

  /**
   * Catches every Throwable, Errors included; only the message string reaches the log, not the
   * throwable itself.
   */
  public static void swallowIfFails(final Log log, final String message, final Effect effect) {
    try {
      effect.perform();
    } catch (Throwable t) {
      log.debug(message);
    }
  }

  public static <T extends Throwable> void swallowIfFails(final Log log, final String message, final EffectE<T> effect) {
    try {
      effect.perform();
    } catch (Throwable t) {
      log.debug(message);
    }
  }

  public static <T> Either<Throwable, T> safeFromThrowable(final Thunk<T> thunk) {
    return safe(Throwable.class, thunk);
  }

  public static <T, X extends Throwable> Either<X, T> safe(final Class<X> x, final Thunk<T> thunk) {
    return safe(x, Fn.<T, Object, X>fToE(thunk));
  }

  public static <T, X extends Throwable> Either<X, T> safe(final Class<X> x, final ThunkE<T, X> f) {
    return catchAsEither(x, f, Unit.unit);
  }

  /**
   * A throwable outside class x makes cast fail, so it escapes wrapped in an Error instead of
   * becoming bad; for example safe(IOException.class, ...) with a thunk throwing
   * IllegalStateException throws Error.
   */
  private static <A, B, X extends Throwable> Either<X, B> catchAsEither(final Class<X> x, final ThunkE<B, X> f, final A a) {
    try {
      return Either.<X, B>good(f.get());
    } catch(final Throwable th) {
      try {
        return Either.<X, B>bad(x.cast(th));
      } catch(final ClassCastException c) {
        throw new Error(th);
      }
    }
  }
}

/*
 * Runs code that may throw and records the outcome as an Either or Option2 value instead of
 * letting it propagate. attemptWith is the core step: it returns right with the result on success,
 * or left when the throwable is an instance of the requested class. Any other throwable is wrapped
 * in an Error and rethrown. recoverWith passes each captured failure to logAction and converts it
 * to an Option2 failure, and recover and lift are built on it.
 */
package com.lorvoria.collections.util;

import com.lorvoria.apache.commons.logging.ThrowableLogAction;
import com.lorvoria.functional.Functions;
import com.lorvoria.either.Either;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.fp.function.ThrowingFunction;
import com.lorvoria.functional.function.ThrowingSupplier;

public final class Exceptions {
  public static <A,B> Function<A, B> lift(final ThrowingFunction<A,B,Exception> function, final B fallback, final ThrowableLogAction logAction) {
    return new Function<A, B>() {
      public B apply(final A a) {
        // Only Exception subclasses are captured here. Any other throwable comes out of
        // attemptWith wrapped in an Error.
        return recoverWith(Exception.class, function, a, logAction).orValue(fallback);
      }
    };
  }

  public static <B,X extends Throwable> Option2<B> recover(final Class<X> klass, final ThrowingSupplier<B,X> supplier, final ThrowableLogAction logAction) {
    return recoverWith(klass, supplier, Unit.UNIT, logAction);
  }

  private static <A,B,X extends Throwable> Option2<B> recoverWith(final Class<X> klass, final ThrowingFunction<A,B,X> function, final A a, final ThrowableLogAction logAction) {
    return attemptWith(klass, function, a).fold(new Function<Throwable,Option2<B>>() {
      public Option2<B> apply(final Throwable throwable) {
        // The log action runs once for each captured failure, before the failure value is built.
        logAction.apply(throwable);
        return Option2.failure(throwable);
      }
    }, Option2.<B>someF());
  }

  public static <B> Either<Throwable,B> attempt(final Supplier<B> optimistic) {
    // Throwable.class accepts every throwable, so the cast in attemptWith cannot fail on this
    // path.
    return attemptWith(Throwable.class, Functions.<B, Throwable>asThrowing(optimistic), Unit.UNIT);
  }

  private static <A,B,X extends Throwable> Either<X,B> attemptWith(final Class<X> klass, final ThrowingFunction<A,B,X> optimistic, final A a) {
    try {
      return Either.right(optimistic.apply(a));
    } catch (Throwable x) {
      try {
        // klass.cast throws ClassCastException when x is not an instance of klass. For example, an
        // IOException filter meeting a RuntimeException rethrows it wrapped in an Error.
        return Either.left(klass.cast(x));
      } catch (ClassCastException cce) {
        throw new Error(x);
      }
    }
  }
}

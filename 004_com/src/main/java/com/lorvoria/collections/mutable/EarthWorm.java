package com.lorvoria.collections.mutable;

import com.lorvoria.collections.immutable.Either;
import com.lorvoria.functional.closures.Thunk;
import com.lorvoria.functional.factory.Barf;
import com.lorvoria.functional.factory.Catcher;
import com.lorvoria.functional.factory.Fn;

/**
 * A single-assignment slot backed by a {@link Worm} that keeps either the value produced by a
 * {@link Thunk} or the throwable it raised. {@code get} returns the value or rethrows the throwable.
 */
public class EarthWorm<T> {
  final Worm<Either<Throwable, T>> worm = Worm.worm();

  public EarthWorm() {}

  public void set(Thunk<T> t) {
    // The thunk runs and any throwable is captured before the worm is checked, so a second set
    // still runs the thunk and then fails with "Value already set".
    worm.set(Catcher.safeFromThrowable(t));
  }

  public T get() {
    // Throws "Value not yet set" if set was never called; a captured throwable is rethrown here
    // rather than in set.
    return worm.getOrDie().fold(Barf.<T>barfActualF(), Fn.<T>identity());
  }
}

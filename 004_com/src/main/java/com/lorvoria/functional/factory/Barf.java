/*
 * Factories for closures that throw when run, so a code path can fail with a fixed message or
 * rethrow a throwable it was handed; no closure built here returns normally.
 */
package com.lorvoria.functional.factory;

import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.F;
import com.lorvoria.functional.closures.Thunk;

public class Barf {
  private Barf() {

  }

  public static Effect barfEffect(final String message) {
    return new Effect() {
      public void perform() {
        throw new RuntimeException(message);
      }
    };
  }

  public static <A, B> F<A, B> barfF(final String message) {
    return new F<A, B>() {
      public B apply(final A a) {
        throw new RuntimeException(message);
      }
    };
  }

  public static <A> Thunk<A> barfT(final String message) {
    return new Thunk<A>() {
    public A get() {
        throw new RuntimeException(message);
      }
    };
  }

  public static <T> F<Throwable, T> barfActualF() {
    return new F<Throwable, T>() {
      public T apply(final Throwable throwable) {
        throw throwUncheckedOrWrap(throwable);
      }
    };
  }

  /**
   * Declared to return Error only so callers can write throw; it always throws itself. An Error or
   * RuntimeException is rethrown unchanged, while a checked one such as an IOException is wrapped
   * in a new RuntimeException with it as cause.
   */
  private static Error throwUncheckedOrWrap(final Throwable throwable) {
    if ((throwable instanceof Error)) throw ((Error)throwable);
    if ((throwable instanceof RuntimeException)) throw ((RuntimeException)throwable);

    throw new RuntimeException(throwable);
  }
}

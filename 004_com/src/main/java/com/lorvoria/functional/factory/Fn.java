/*
 * Small function factories: identity, a constant function, and adapters that view a plain F or
 * Thunk as the exception-declaring E or ThunkE types.
 */
package com.lorvoria.functional.factory;

import com.lorvoria.functional.closures.E;
import com.lorvoria.functional.closures.F;
import com.lorvoria.functional.closures.Thunk;
import com.lorvoria.functional.closures.ThunkE;

public class Fn {

  private Fn() {
  }

  public static <A> F<A, A> identity() {
    return new F<A, A>() {
      public A apply(final A a) {
        return a;
      }
    };
  }

  /**
   * T is chosen by the caller only to match a required throws clause; the call simply delegates to
   * f.
   */
  public static <A, B, T extends Throwable> E<A, B, T> fToE(final F<A, B> f) {
    return new E<A, B, T>() {
      public B apply(final A a) throws T {
        return f.apply(a);
      }
    };
  }

  public static <A, B, T extends Throwable> ThunkE<A, T> fToE(final Thunk<A> f) {
    return new ThunkE<A, T>() {
      public A get() throws T {
        return f.get();
      }
    };
  }

  /**
   * Fixes the declared throwable to Error, so callers need no catch block.
   */
  public static <A> ThunkE<A, Error> fToUncheckedE(final Thunk<A> f) {
    return Fn.<A, Object, Error>fToE(f);
  }

  public static <A, B> F<A, B> konst(final B b) {
    return new F<A, B>() {
      public B apply(final A o) {
        return b;
      }
    };
  }
}

/*
 * Generic function builders: constants of one and two arguments, identity, an applier that calls a
 * function on a value, and wrappers that present a plain supplier as a throwing one.
 */
package com.lorvoria.functional;

import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.function.ThrowingSupplier;

public final class Functions {

  static {
    // Created and discarded.
    new Function<Boolean, Boolean>() { public Boolean apply(Boolean arg) {
      return (!arg);
    }};
  }

  public final static <A,T extends Throwable> ThrowingSupplier<A,T> asThrowing(final Supplier<A> supplier) {
    return new ThrowingSupplier<A, T>(){ public A get() throws T {
      return supplier.get();
    }};
  }

  /**
   * Fixing the throwable type to Error means callers need no catch clause for a checked exception.
   */
  public final static <A> ThrowingSupplier<A, Error> asError(final Supplier<A> supplier) {
    return asThrowing(supplier);
  }

  public final static <A,T> Function<A, T> constant(final T constantValue) {
    // Every argument, null included, maps to the same captured value.
    return new Function<A, T>() { public T apply(A arg) {
      return constantValue;
    }};
  }

  public final static <A,B,T> BiFunction<A, B, T> constantBinary(final T constantValue) {
    return new BiFunction<A, B, T>() {
      public T apply(A arg, B arg2) {
        return constantValue;
      }
    };
  }

  public final static <A, B> BiFunction<Function<A, B>, A, B> applier() {
        // Example: apply(f, a) returns f.apply(a), which lets a single-argument function be used
        // where a two-argument function is expected.
        return new BiFunction<Function<A, B>, A, B>() { public B apply(Function<A, B> aToB, A a) {
          return aToB.apply(a);
        }};
      }

  public final static <A> Function<A, A> identity() {
    return new Function<A, A>() { public A apply(A arg) {
      return arg;
    }};
  }

}

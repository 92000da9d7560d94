/*
 * Adapters between supplier and function shapes: a constant supplier, a function that feeds Unit
 * to its argument, and a view of a plain supplier as a throwing one.
 */
package com.lorvoria.functional;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.function.ThrowingSupplier;

public final class Adapters {

  public static <T> Supplier<T> supplierOf(final T t) {
    return new Supplier<T>() {
      public T get() {
        return t;
      }
    };
  }

  public static <A extends Function<Unit, B>, B> Function<A, B> applyToUnit() {
    return new Function<A, B>() {
      public B apply(A a) {
        // Example: applied to a function f from Unit, this returns f.apply(Unit.INSTANCE).
        return a.apply(Unit.INSTANCE);
      }
    };
  }

  public static <T, X extends Throwable> ThrowingSupplier<T, X> asThrowing(final Supplier<T> tSupplier) {
    // X is declared, but only what the wrapped supplier throws unchecked can escape.
    return new ThrowingSupplier<T, X>() { public T get() throws X {
      return tSupplier.get();
    }};
  }

}

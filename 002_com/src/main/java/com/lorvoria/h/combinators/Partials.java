/*
 * Partial application helpers: each method fixes some arguments of a multi-argument function,
 * consumer or BiConsumer and returns a smaller function, supplier or Task that captures the fixed
 * values and calls the original when invoked.
 */
package com.lorvoria.h.combinators;

import com.lorvoria.fp.func.BiConsumer;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;
import com.lorvoria.functional.function.ThrowingBiFunction;
import com.lorvoria.fp.function.ThrowingFunction;
import com.lorvoria.functional.function.TriFunction;

public final class Partials {
  /**
   Binds both arguments of a BiConsumer, producing a Task.
   **/
  public static <A, B> Task bindToRunnable(final BiConsumer<A, B> consumer, final A value1, final B value2) {
    return new Task() {
      public void perform() { consumer.perform(value1, value2); }
    };
  }

  /**
   * Building the wrapper calls nothing; bi runs, and X can be thrown, only when the returned
   * function is applied.
   */
  public static <A, B, C, X extends Throwable> ThrowingFunction<B, C, X> bindThrowingFunction(
    final ThrowingBiFunction<A, B, C, X> bi,
    final A a) throws X {
    return new ThrowingFunction<B, C, X>() {
      public C apply(final B b) throws X { return bi.apply(a, b); }
    };
  }

  public static <A> Task bindValueRunnable(
    final Consumer<A> consumer,
    final A value) {
    return new Task() {
      public void perform() { consumer.perform(value); }
    };
  }

  public static <A, B> Consumer<B> bindFirstConsumer(
    final BiConsumer<A, B> biConsumer,
    final A a) {
    return new Consumer<B>() {
      public void perform(B b) { biConsumer.perform(a, b); }
    };
  }

  /**
   * f is applied to a afresh on each get, not once at binding; LoggedOptional.foldWithLog uses
   * this for its empty branch.
   */
  public static <A, B> Supplier<B> bindSupplier(final Function<A, B> f, final A a) {
    return new Supplier<B>() {
      public B get() { return f.apply(a); }
    };
  }


  /**
   * Curries biFunction with CurriedFunction and applies it to a, giving a function that calls
   * biFunction with a and its own argument.
   */
  public static <A, B, C> Function<B, C> bindCurried(
    final BiFunction<A, B, C> biFunction,
    final A a) {
    return new CurriedFunction<A, B, C>(biFunction).apply(a);
  }

  /**
   * Fixes the first argument; the three-way LoggedOptional.zipWith uses this to turn its function
   * into a two-argument one.
   */
  public static <A, B, C, D> BiFunction<B, C, D> bindTriFunction(
    final TriFunction<A, B, C, D> triFunction,
    final A a) {
    return new BiFunction<B, C, D>() {
      public D apply(B b, C c) { return triFunction.apply(a, b, c); }
    };
  }
}

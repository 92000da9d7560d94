/*
 * Callbacks that fail on purpose: a task and a supplier that throw RuntimeException with a fixed
 * message, and a function that rethrows any Throwable as unchecked.
 */
package com.lorvoria.functional;

import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;

public final class Throwing {
  public final static Task throwingTask(final String message) {
    return new Task() { public void perform() {
      throw new RuntimeException(message);
    }};
  }

  public final static <A> Supplier<A> throwingSupplier(final String message) {
    return new Supplier<A>() { public A get() {
      // Never returns normally, so A can be any type.
      throw new RuntimeException(message);
    }};
  }

  public static <T> Function<Throwable, T> rethrowing() {
    return new Function<Throwable, T>() { public T apply(Throwable throwable) {
      // Errors and runtime exceptions are rethrown as they are; anything else is wrapped as the
      // cause of a new RuntimeException, so T is never actually produced.
      if (throwable instanceof Error) throw (Error) throwable;
      if (throwable instanceof RuntimeException) throw (RuntimeException) throwable;
      // Unchecked for the win!
      throw new RuntimeException(throwable);
    }};
  }

}

/*
 * Write-once holder: the value starts as none, assign stores it the first time, and getValue fails
 * with "Value not yet set" until then. Every public instance method synchronizes on the cell, so a
 * test of the state and the store that follows cannot interleave with another thread.
 */
package com.lorvoria.cell;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;
import com.lorvoria.functional.Throwing;

import java.util.concurrent.atomic.AtomicReference;

public final class SingleAssignment<T> {

  private final AtomicReference<Option2<T>> cell = new AtomicReference<Option2<T>>(Option2.<T>none());

  private SingleAssignment() {
    // Created and discarded.
    new Supplier<Boolean>() { public final Boolean get() {
      return isSet();
    }};
    new Consumer<T>() { public final void perform(T t) {
      assign(t);
    }};
    new Consumer<T>() { public final void perform(T t) {
      assignIfUnset(t);
    }};
  }

  public final synchronized void assign(final T value) {
    // runBoth is handed the throwing task, whose RuntimeException carries "Value already set",
    // together with the task that stores the value wrapped as some.
    getCell().runBoth(Throwing.throwingTask("Value already set"), new Task() { public void perform() {
      cell.set(Option2.some(value));
    }});
  }

  public final synchronized T getValue() {
    return getCell().getOrFail("Value not yet set");
  }

  public final synchronized Option2<T> getCell() {
    return cell.get();
  }

  public final synchronized boolean isSet() {
    return getCell().isSome();
  }

  public static <T> SingleAssignment<T> create() {
    return new SingleAssignment<T>();
  }

  public static <T> SingleAssignment<T> createWith(T t) {
    SingleAssignment<T> cell = create();
    cell.assign(t);
    return cell;
  }

  public final synchronized void assignIfUnset(T value) {
    // The check and the assign run under one lock, which this thread can re-enter, so two racing
    // callers cannot both assign.
    if (!isSet()) assign(value);
  }
}

/*
 * Mutable holder whose reads and writes both synchronize on the cell. The public supplier field
 * gives other code a live view of the value.
 */
package com.lorvoria.cell;

import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Supplier;

import java.util.concurrent.atomic.AtomicReference;

public final class SettableCell<T> {

  private final AtomicReference<T> reference = new AtomicReference<T>();

  private SettableCell() {
    // Created and discarded.
    new Consumer<T>() { public final void perform(T t) {
      setValue(t);
    }};
  }
  
  public final synchronized void setValue(final T value) {
    reference.set(value);
  }

  public final synchronized T getValue() {
    return reference.get();
  }

  public static <T> SettableCell<T> create() {
    return new SettableCell<T>();
  }

  /**
   * The new cell starts out holding null, so the given value replaces that before the cell is
   * returned.
   */
  public static <T> SettableCell<T> createWith(T t) {
    SettableCell<T> builder = create();
    builder.setValue(t);
    return builder;
  }

  /**
   * Reads through getValue on every call instead of capturing a value at construction, so each get
   * sees the latest setValue.
   */
  public final Supplier<T> supplier = new Supplier<T>() { public final T get() {
    return getValue(); 
  }};
}

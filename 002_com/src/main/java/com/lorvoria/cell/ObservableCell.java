/*
 * Holds one value in an atomic reference and calls the listener fixed at creation whenever
 * setValue swaps in a value that differs, by equals, from the one it replaced.
 */
package com.lorvoria.cell;

import java.util.concurrent.atomic.AtomicReference;

public final class ObservableCell<T> {

  private final ChangeHandler<T> listener;
  private final AtomicReference<T> value;

  private ObservableCell(T initialValue, ChangeHandler<T> listener) {
    this.listener = listener;
    value = new AtomicReference<T>(initialValue);
  }

  public static <T> ObservableCell<T> of(T initialValue, ChangeHandler<T> listener) {
    return new ObservableCell<T>(initialValue, listener);
  }

  public final void setValue(final T newValue) {
    final T oldValue = value.getAndSet(newValue);
    // newValue must be non-null because equals is called on it; a value equal to the old one is
    // still stored, but the listener is not called.
    if (!newValue.equals(oldValue)) listener.onChange(oldValue, newValue);
  }

  public final T getValue() {
    return value.get();
  }

}

/*
 * A task that holds a wrapped consumer and one value, and passes that value to the consumer's
 * delegate when performed.
 */
package com.lorvoria.editor.tasks;

import com.lorvoria.functional.core.Task;

final class ConsumerTask<T> extends Task {
  private WrappedConsumer<T> owner;
  private T value;

    ConsumerTask(WrappedConsumer<T> wrappedConsumer, T t) {
    owner = wrappedConsumer;
    value = t;
  }

  @Override
  public void perform() {
    owner.delegate.perform(value);
  }
}

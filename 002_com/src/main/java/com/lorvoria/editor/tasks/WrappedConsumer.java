/*
 * A consumer that, for each value, starts a background run of a ConsumerTask guarded by OomSafe,
 * which calls the delegate with that value.
 */
package com.lorvoria.editor.tasks;

import com.lorvoria.functional.function.Consumer;
import com.lorvoria.editlive.recovery.OomSafe;
import com.lorvoria.o.deferred.ops.BackgroundRunner;

final class WrappedConsumer<T> extends Consumer<T> {
  final Consumer<T> delegate;

    WrappedConsumer(Consumer<T> delegate) {
    this.delegate = delegate;
  }

  @Override
  public void perform(T t) {
    BackgroundRunner.start(OomSafe.guardTask(new ConsumerTask<T>(this, t)));
  }
}

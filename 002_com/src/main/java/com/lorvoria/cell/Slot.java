/*
 * One-element blocking handoff: put fills the slot or throws if it is already full, and take waits
 * until a value arrives and then empties the slot for the next put.
 */
package com.lorvoria.cell;

import com.lorvoria.either.Option2;

import java.util.concurrent.ArrayBlockingQueue;

public final class Slot<T> {

  private final ArrayBlockingQueue<Option2<T>> queue = new ArrayBlockingQueue<Option2<T>>(1);

  public final void put(Option2<T> t) {
    if (!queue.offer(t)) throw new IllegalStateException("Cell already set");
  }

  public final Option2<T> take() {
    try {
      return queue.take();
    } catch (InterruptedException e) {
      // Interruption restores the thread's interrupt flag and yields none instead of a value.
      Thread.currentThread().interrupt();
      return Option2.none();
    }
  }
}

/*
 * Builders and shared no-op values for Task, Consumer and TriProcedure callbacks. Sequencing runs
 * several callbacks in order, adapters drop an argument or a supplier's result, and cached no-op
 * instances are reused through unchecked casts.
 */
package com.lorvoria.functional;

import com.lorvoria.either.Unit;
import com.lorvoria.fn.Lazies;
import com.lorvoria.fp.func.BiConsumer;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;
import com.lorvoria.core.task.ThrowingTask;
import com.lorvoria.core.function.TriProcedure;

public final class Actions {

  /**
   * A new instance on each call; perform never throws, whatever C is declared as.
   */
  public final static <C extends Throwable> ThrowingTask<C> noOpThrowing() {
    return new ThrowingTask<C>() {
      public void perform() throws C {
        // Do nothing
      }
    };
  }

  public final static Task sequence(final Task... tasks) {
    return new Task() {
      public void perform() {
        // Tasks run in array order, and an exception from one stops the rest. The varargs array is
        // held rather than copied, so later changes to an array the caller passed alter what runs.
        for (Task task : tasks) task.perform();
      }
    };
  }

  static {
    // Created and discarded.
    new Consumer<Task>() { public void perform(Task task) {
      task.perform();
    }};
    new BiConsumer<Object,Object>() { public void perform(Object o1, Object o2) { /* No-op */}};
  }


  public final static <A> Consumer<A> sequenceConsumers(final Consumer<A>... consumers) {
    return new Consumer<A>() {
      public void perform(A arg) {
        // Every consumer gets the same argument in array order, with the same stop-on-exception
        // and held-array behaviour as sequence.
        for (Consumer<A> consumer : consumers) consumer.perform(arg);
      }
    };
  }
  
  private final static Consumer<?> NO_OP_CONSUMER = new Consumer<Object>() { public void perform(Object o) { /* NO-OP */}};

  @SuppressWarnings({"unchecked"})
  public final static <V> Consumer<V> noOpConsumer() {
    // One shared instance serves every V; the unchecked cast never fails at use because perform
    // ignores its argument.
    return (Consumer<V>) NO_OP_CONSUMER;
  }

  public final static Task NO_OP = new Task() { public void perform() {
    // NO OP
  }};

  private final static TriProcedure<?,?,?> NO_OP_CONSUMER3 = new TriProcedure<Object,Object,Object>() { public void perform(Object o1, Object o2, Object o3) { /* No-op */}};
  @SuppressWarnings({"unchecked"})
  public final static <A,B,C> TriProcedure<A,B,C> noOpConsumer3() {
    // Same sharing as noOpConsumer, for three arguments, none of which are read.
    return (TriProcedure<A,B,C>) NO_OP_CONSUMER3;
  }

  public final static <T> Consumer<T> ignoringArg(final Task task) {
    return new Consumer<T>() {

      public void perform(T t) {
        // The argument is dropped, so the task runs the same way for every value, null included.
        task.perform();
      }
    };
  }

  public final static Task wrap(Task task) {
    return Lazies.memoizeProvider(task);
  }

  public final static Task fromSupplier(final Supplier<Unit> supplier) {
    return new Task() { public void perform() {
      // The Unit result is discarded; only the supplier's side effects remain.
      supplier.get();
    }};
  }

}

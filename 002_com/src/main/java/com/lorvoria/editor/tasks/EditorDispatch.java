/*
 * Sends all work through one shared dispatcher. The post methods queue a task, a consumer or a
 * bi-consumer with its arguments bound. The wrap methods instead return objects that do this
 * posting whenever they are called, rather than running the work directly. getSync and
 * wrapSupplier go through the dispatcher's callOnEdt and hand back its result, and postDeferred
 * uses invokeIfNeeded rather than invokeLater.
 */
package com.lorvoria.editor.tasks;

import com.lorvoria.h.combinators.Partials;
import com.lorvoria.fp.func.BiConsumer;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;
import com.lorvoria.o.b.a.dispatch.Dispatcher;
import com.lorvoria.o.b.a.dispatch.SafeDispatcher;

/**
 * Schedules tasks to run on the EDT.
 */
public final class EditorDispatch {

  /**
   * One static dispatcher is shared by every method, so all posted work goes through the same
   * instance.
   */
  private static final Dispatcher dispatcher = new SafeDispatcher();

  public static void postTask(final Task task) {
    dispatcher.invokeLater(task);
  }

  public static <A> void postConsumer(final Consumer<A> consumer, final A value) {
    dispatcher.invokeLater(Partials.bindValueRunnable(consumer, value));
  }

  public static <A, B> void postBiConsumer(final BiConsumer<A, B> biConsumer, final A value1, final B value2) {
    dispatcher.invokeLater(Partials.bindToRunnable(biConsumer, value1, value2));
  }

  /**
   * The returned task only posts the original when performed, so wrapping an already wrapped task
   * posts a task that posts again.
   */
  public static Task wrapTask(final Task task) {
    return new Task() {
      @Override
      public void perform() {
        postTask(task);
      }
    };
  }

  public static <A> Consumer<A> wrapConsumer(final Consumer<A> consumer) {
    return new Consumer<A>() {
      @Override
      public void perform(A a) {
        postConsumer(consumer, a);
      }
    };
  }

  public static <A, B> BiConsumer<A, B> wrapBiConsumer(final BiConsumer<A, B> biConsumer) {
    return new BiConsumer<A, B>() {
      @Override
      public void perform(A a, B b) {
        postBiConsumer(biConsumer, a, b);
      }
    };
  }

  public static <A> A getSync(final Supplier<A> getter) {
    return dispatcher.callOnEdt(getter);
  }

  public static <A> Supplier<A> wrapSupplier(final Supplier<A> getter) {
    return new Supplier<A>() {
      @Override
      public A get() {
        return getSync(getter);
      }
    };
  }

  public static <A> Consumer<A> wrapDeferredConsumer(final Consumer<A> consumer) {
    return new Consumer<A>() {
      @Override
      public void perform(A value) {
        // The value is bound to the consumer first and the result goes through getSync, so this
        // path uses callOnEdt rather than invokeLater.
        getSync((Supplier) Partials.bindValueRunnable(consumer, value));
      }
    };
  }

  public static void postDeferred(final Task task) {
    dispatcher.invokeIfNeeded(task);
  }
}

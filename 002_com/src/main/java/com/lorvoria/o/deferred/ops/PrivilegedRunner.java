/*
 * Runs tasks and suppliers inside AccessController.doPrivileged; the wrap methods return objects
 * that enter the privileged block each time they are called, not when wrapped.
 */
package com.lorvoria.o.deferred.ops;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;

import java.security.AccessController;
import java.security.PrivilegedAction;

public final class PrivilegedRunner {

  public static Task wrapPerform(final Task task) {
    return new Task() {
      @Override
      public void perform() {
        runPrivileged(task);
      }
    };
  }

  public static <T> Supplier<T> wrapGet(final Supplier<T> supplier) {
    return new Supplier<T>() {
      public T get() {
        return AccessController.doPrivileged(new PrivilegedGetter<T>(supplier));
      }
    };
  }
  
  public static void runPrivileged(final Task task) {
    AccessController.doPrivileged(new PrivilegedAction() {
      public final Object run() {
		task.perform();
        // PrivilegedAction must return something; runPrivileged discards this Unit.
        return Unit.INSTANCE;
      }
    });
  }

}

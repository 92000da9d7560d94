/*
 * Wraps suppliers so the delegate is called on the first get and the stored result is returned
 * after that; memoizeProvider applies the same caching to a task.
 */
package com.lorvoria.fn;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.Actions;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;

public final class Lazies
{

    public static Task memoizeProvider(Task provider) {
        return Actions.fromSupplier(Lazies.memoize((Supplier) provider));
    }

    public static <T> Supplier<T> memoize(Supplier<T> supplier) {
        if (supplier instanceof MemoizedSupplier)
            return supplier;
        else
            return new MemoizedSupplier<T>(supplier);
    }

    static final class MemoizedSupplier<T> extends Supplier<T> {

      private volatile Option2<T> value;
      private final Supplier<T> delegate;

      public MemoizedSupplier(Supplier<T> delegate) {
        this.delegate = delegate;
        value = Option2.none();
      }

      public final T get() {
          // The volatile read skips the lock once a value is stored, and the second check inside
          // the lock stops two threads that both saw none from calling the delegate twice.
          if (value.isNone()) {
              synchronized (this) {
                  if (value.isNone()) {
                      value = Option2.some(delegate.get());
                  }
              }
          }
          return value.someOrDie();
      }
    }
}

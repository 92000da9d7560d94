/*
 * Thunk factories: a constant true, thunks returning a value fixed at creation, and a caching
 * wrapper that evaluates its getter lazily on the first get.
 */
package com.lorvoria.functional.factory;

import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.functional.closures.Thunk;
import com.lorvoria.functional.closures.ThunkE;

public class Thunks {
  public static Thunk<Boolean> trueT = new Thunk<Boolean>() {
    public Boolean get() {
     return true;
    }
  };

  private Thunks() {
  }

  public static <T> Thunk<T> strict(final T t) {
    return new Thunk<T>() {
      public T get() {
        return t;
      }
    };
  }

  public static <T, E extends Exception> ThunkE<T, E> strictE(final T t) throws E {
    return new ThunkE<T, E>() {
      public T get() throws E {
        return t;
      }
    };
  }

  public static <T> Thunk<T> cached(final Thunk<T> getter) {
    return new CachedThunk<T>(getter);
  }

  private static class CachedThunk<T> extends Thunk<T> {
    private final Thunk<T> getter;
    private volatile Optional<T> value = Optional.none();
    private CachedThunk(final Thunk<T> getter) {
      this.getter = getter;
    }

    /**
     * Double-checked locking: the volatile read skips the lock once a value is stored, and the
     * second check inside the lock stops two threads both calling getter. If getter throws, value
     * stays none and the next get tries again.
     */
    public T get() {
      if (value.isNone()) {
        synchronized (this) {
          if (value.isNone()) {
            value = Optional.some(getter.get());
          }
        }
      }
      return value.someOrDie();
    }
  }

}

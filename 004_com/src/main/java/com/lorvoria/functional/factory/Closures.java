/*
 * Adapters between the library's Thunk and Effect closures and the JDK's PrivilegedAction and
 * Runnable, each forwarding the call unchanged.
 */
package com.lorvoria.functional.factory;

import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.Thunk;

import java.security.PrivilegedAction;

public final class Closures {
  private Closures() {
  }

  /**
   * Each run calls thunk.get again; nothing is cached.
   */
  public static <T> PrivilegedAction<T> priviledgedAction(final Thunk<T> thunk) {
    return new PrivilegedAction<T>() {
      public T run() {
        return thunk.get();
      }
    };
  }

  public static Runnable runnable(final Effect f) {
    return new Runnable() {
      public void run() {
        f.perform();
      }
    };
  }

  /**
   * The reverse of runnable, so the two can wrap each other.
   */
  public static Effect effect(final Runnable runnable) {
    return new Effect() {
      public void perform() {
        runnable.run();
      }
    };
  }
}

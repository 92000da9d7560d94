/*
 * Holds a single reassignable value, so code inside anonymous classes, which can capture only
 * final or effectively final locals, can still update state. The setF variants return effects that
 * assign only when performed, and withMutable hands a fresh holder to an effect and returns
 * whatever the holder contains afterwards.
 */
package com.lorvoria.collections.mutable;

import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.Effect1;

/**
 * A class to make local mutable references.
 */
public class Mutable<T> {
  private T t;
  private Mutable(T t) {
    this.t = t;
  }

  public void set(T t) {
    this.t = t;
  }

  public T get() {
    return t;
  }

  public Effect setF(final T newT) {
    return new Effect() {
      public void perform() {
        set(newT);
      }
    };
  }

  public Effect1<T> setF() {
    return new Effect1<T>() {
      public void perform(T newT) {
        set(newT);
      }
    };
  }

  public static <T> Mutable<T> mutable() {
    // Starts out holding null, so get returns null until something calls set.
    return new Mutable<T>(null);
  }

  public static <T> Mutable<T> mutable(T t) {
    return new Mutable<T>(t);
  }

  public static <T> T withMutable(T initial, Effect1<Mutable<T>> e) {
    Mutable<T> m = mutable(initial);
    e.perform(m);
    return m.get();
  }
}

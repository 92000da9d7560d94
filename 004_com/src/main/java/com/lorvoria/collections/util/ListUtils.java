/*
 * List helpers that leave their input unchanged: add and remove work on a new ArrayList copy, and
 * repeat calls the thunk once per element.
 */
package com.lorvoria.collections.util;

import com.lorvoria.functional.closures.Thunk;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
  private ListUtils() {}

  public static <T> List<T> add(List<T> ts, T t) {
    List<T> r = new ArrayList<T>(ts);
    r.add(t);
    return r;
  }

  public static <T> List<T> remove(List<T> ts, T t) {
    List<T> r = new ArrayList<T>(ts);
    // Removes only the first equal element. If none is found, the result is an unchanged copy.
    r.remove(t);
    return r;
  }

  public static <T> List<T> repeat(Thunk<T> th, int count) {
    // A negative count makes the ArrayList constructor throw IllegalArgumentException.
    List<T> r = new ArrayList<T>(count);
    for (int i = 0; i < count; i++) {
      r.add(th.get());
    }
    return r;
  }
}

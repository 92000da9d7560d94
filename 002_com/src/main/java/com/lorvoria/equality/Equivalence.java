/*
 * Two-argument equality test; apply adapts areEqual to the boxed BiFunction form.
 */
package com.lorvoria.equality;

import com.lorvoria.functional.function.BiFunction;

public abstract class Equivalence<T> implements BiFunction<T, T, Boolean> {

  public abstract boolean areEqual(T first, T second);

  public final Boolean apply(T first, T second) {
    return areEqual(first, second);
  }
}

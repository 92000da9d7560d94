/*
 * Builders and combinators for Boolean-valued functions over the library's Function type: tests by
 * identity or by equals, plus negation, or and and.
 */
package com.lorvoria.functional;

import com.lorvoria.functional.function.Function;

public final class Predicates {

  public final static <T> Function<T, Boolean> alwaysFalse() {
    return new Function<T, Boolean>() { public Boolean apply(T arg) {
      return false;
    }};
  }
  
  public final static <T> Function<T, Boolean> not(final Function<T, Boolean> predicate) {
    return new Function<T, Boolean>() { public Boolean apply(T arg) {
      // The predicate's result is unboxed, so a null Boolean from it throws NullPointerException.
      return !predicate.apply(arg);
    }};
  }

  public final static <A> Function<A, Boolean> isSame(final A forEquality) {
    return new Function<A, Boolean>() { public Boolean apply(A arg) {
      // Reference identity, not equals: two distinct but equal strings give false.
      return forEquality == arg;
    }};
  }

  public final static <T> Function<T, Boolean> equalTo(final T forEquality) {
    return new Function<T, Boolean>() { public Boolean apply(T arg) {
      // equals is called on the tested argument, so a null argument throws NullPointerException.
      return arg.equals(forEquality);
    }};
  }

  public final static <T> Function<T, Boolean> notEqualTo(final T forEquality) {
    return not(equalTo(forEquality));
  }

  public final static Function<Object, Boolean> parseBoolean = new Function<Object, Boolean>() {
    public Boolean apply(Object s) {
      // Example: "TRUE" gives true and "yes" gives false; only the text true, in any case, maps to
      // true, and a null argument throws NullPointerException.
      return Boolean.parseBoolean(s.toString());
    }
  };

  public final static <T> Function<T, Boolean> or(final Function<T, Boolean> arg1, final Function<T, Boolean> arg2) {
    return new Function<T, Boolean>() {
      public Boolean apply(T operatorArg) {
        // Short-circuits: arg2 is not consulted once arg1 returns true.
        return arg1.apply(operatorArg) || arg2.apply(operatorArg);
      }};
  }

  public final static <T> Function<T, Boolean> and(final Function<T, Boolean> arg1, final Function<T, Boolean> arg2) {
    return new Function<T, Boolean>() {
      public Boolean apply(T operatorArg) {
        // arg2 is skipped once arg1 returns false.
        return arg1.apply(operatorArg) && arg2.apply(operatorArg);
      }};
  }

}

/*
 * Predicate factories: constants, negation, equality by equals and by reference, and a
 * string-to-boolean parser; several build on one another, as always and never call constant and
 * neq wraps eq in not.
 */
package com.lorvoria.functional.factory;

import com.lorvoria.functional.closures.F2;
import com.lorvoria.functional.closures.Predicate;
import com.lorvoria.functional.closures.Thunk;
import com.lorvoria.net.sf.retrotranslator.runtime.java.lang._Boolean;

public final class Predicates {
  /**
   * Parses the argument's toString form with _Boolean.parseBoolean; a null argument throws
   * NullPointerException.
   */
  public static final Predicate<Object> parseBooleanF = new Predicate<Object>() {
    public Boolean apply(final Object o) {
      return _Boolean.parseBoolean(o.toString());
    }
  };

  private Predicates() {
  }

  public static <T> Predicate<T> always() {
    return constant(true);
  }

  public static <T> Predicate<T> never() {
    return constant(false);
  }

  public static <T> Predicate<T> constant(final boolean b) {
    return new Predicate<T>() {
      public Boolean apply(final T t) {
        return b;
      }
    };
  }

  public static <T> Predicate<T> not(final Predicate<T> p) {
    return new Predicate<T>() {
      public Boolean apply(final T t) {
        return !p.apply(t);
      }
    };
  }

  /**
   * The three referenceEq forms compare with ==, so two equal but distinct objects give false;
   * they differ only in how many operands are supplied up front.
   */
  public static <A> F2<A, A, Boolean> referenceEq() {
    return new F2<A, A, Boolean>() {
      public Boolean apply(final A x, final A y) {
        return x == y;
      }
    };
  }

  public static <A> Predicate<A> referenceEq(final A x) {
    return new Predicate<A>() {
      public Boolean apply(final A y) {
        return x == y;
      }
    };
  }

  public static <A> Thunk<Boolean> referenceEq(final A x, final A y) {
    return new Thunk<Boolean>() {
      public Boolean get() {
        return x == y;
      }
    };
  }

  /**
   * Calls equals on the tested value, so a null s throws NullPointerException while a null q is
   * just passed to equals.
   */
  public static <T> Predicate<T> eq(final T q) {
    return new Predicate<T>() {
      public Boolean apply(final T s) {
        return s.equals(q);
      }
    };
  }

  public static <T> Predicate<T> neq(final T q) {
    return not(eq(q));
  }
}

/*
 * Closed four-way union: each factory captures one value in an anonymous subclass, whose fold
 * applies only the function that matches its case. equals folds both sides and compares values
 * only when they hold the same case, using a strict equivalence. hashCode depends on the case
 * alone.
 */
package com.lorvoria.either;

import com.lorvoria.h.combinators.Partials;
import com.lorvoria.equality.Equivalence;
import com.lorvoria.equality.Equivalences;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.Predicates;

// equality through equality of types?
public abstract class Either4 <A,B,C,D> {

  /**
   * Private, so only the four anonymous subclasses declared in this class can be created.
   */
  private Either4() {}

  /**
   * The caller gives one function per case; only the stored case's function is applied, and its
   * result is returned. Example: second("x").fold(f, g, h, k) returns g.apply("x").
   */
  public abstract <T> T fold(
      Function<A, T> aFunction,
      Function<B, T> bFunction,
      Function<C, T> cFunction,
      Function<D, T> dFunction
  );

  public static <A,B,C,D> Either4<A, B, C, D> first(final A a) {
    return new Either4<A, B, C, D>(){
      public <T> T fold(
          Function<A, T> aFunction,
          Function<B, T> bFunction,
          Function<C, T> cFunction,
          Function<D, T> dFunction) {
        return aFunction.apply(a);
      }
    };
  }

  public static <A,B,C,D> Either4<A, B, C, D> second(final B b) {
    return new Either4<A, B, C, D>(){
      public <T> T fold(
          Function<A, T> aFunction,
          Function<B, T> bFunction,
          Function<C, T> cFunction,
          Function<D, T> dFunction) {
        return bFunction.apply(b);
      }
    };
  }

  public static <A,B,C,D> Either4<A, B, C, D> third(final C c) {
    return new Either4<A, B, C, D>(){
      public <T> T fold(
          Function<A, T> aFunction,
          Function<B, T> bFunction,
          Function<C, T> cFunction,
          Function<D, T> dFunction) {
        return cFunction.apply(c);
      }
    };
  }

  public static <A,B,C,D> Either4<A, B, C, D> fourth(final D d) {
    return new Either4<A, B, C, D>(){
      public <T> T fold(
          Function<A, T> aFunction,
          Function<B, T> bFunction,
          Function<C, T> cFunction,
          Function<D, T> dFunction) {
        return dFunction.apply(d);
      }
    };
  }

  @Override
  public boolean equals(Object arg) {
    // Any argument that is not an Either4, including null, is unequal.
    if (!(arg instanceof Either4)) {
      return false;
    }
    final Either4 target = (Either4) arg;
    // A strict equivalence rejects nulls with IllegalArgumentException instead of treating two
    // nulls as equal.
    final Equivalence e1 = Equivalences.strict();
    final Equivalence e2 = Equivalences.strict();
    final Equivalence e3 = Equivalences.strict();
    final Equivalence e4 = Equivalences.strict();
    // The outer fold selects this instance's case. The inner fold on target uses alwaysFalse for
    // the other three cases, so differing cases give false; for the matching case it binds this
    // value into the equivalence to test the target's value. Example: first(1) against first(1)
    // compares 1 with 1, while first(1) against second(1) is false.
    return fold(new Function<A, Boolean>() { public Boolean apply(A value) {
      return (Boolean) target.fold(Partials.bindCurried(e1, value), Predicates.alwaysFalse(), Predicates.alwaysFalse(), Predicates.alwaysFalse());
    }}, new Function<B, Boolean>() { public Boolean apply(B value) {
      return (Boolean) target.fold(Predicates.alwaysFalse(), Partials.bindCurried(e2, value), Predicates.alwaysFalse(), Predicates.alwaysFalse());
    }}, new Function<C, Boolean>() { public Boolean apply(C value) {
      return (Boolean) target.fold(Predicates.alwaysFalse(), Predicates.alwaysFalse(), Partials.bindCurried(e3, value), Predicates.alwaysFalse());
    }}, new Function<D, Boolean>() { public Boolean apply(D value) {
      return (Boolean) target.fold(Predicates.alwaysFalse(), Predicates.alwaysFalse(), Predicates.alwaysFalse(), Partials.bindCurried(e4, value));
    }});
  }

  /**
   * Hashes by case only, so values that equals treats as equal always share a hash code.
   */
  @Override
  public int hashCode() {
    return fold(new Function<A, Integer>() { public Integer apply(A value) {
      return 1;
    }}, new Function<B, Integer>() { public Integer apply(B value) {
      return 2;
    }}, new Function<C, Integer>() { public Integer apply(C value) {
      return 3;
    }}, new Function<D, Integer>() { public Integer apply(D value) {
      return 4;
    }});
  }
}

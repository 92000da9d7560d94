package com.lorvoria.functional.composition;

import com.lorvoria.functional.closures.F;
import com.lorvoria.functional.closures.F2;

public final class Compose {
  private Compose() {

  }

  /** Compose two functions.
   * @param f A function.
   * @param g A function.
   * @param <A> The initial type.
   * @param <B> The intermediate type.
   * @param <C> The destination type.
   * @return The composition of <code>f</code> and <code>g</code>.
   */
  public static <A, B, C> F<A, C> compose(final F<B, C> f, final F<A, B> g) {
    return new F<A, C>() {
      public C apply(final A a) {
        // g runs first and its result feeds f, so compose(f, g).apply(a) is f(g(a)); swapping the
        // arguments reverses that order.
        return f.apply(g.apply(a));
      }
    };
  }
  
  /** Compose binary functions.
   * @param f A function.
   * @param g A function.
   * @param <A> The first argument type.
   * @param <B> The second argument type.
   * @param <C> The intermediate type.
   * @param <D> The destination type.
   * @return The composition of <code>f</code> and <code>g</code>.
   */
  public static <A, B, C, D> F2<A, B, D> compose(final F2<A, C, D> f, final F2<A, B, C> g) {
    return new F2<A, B, D>() {
      public D apply(final A a, final B b) {
        // a goes to both functions, so the result is f(a, g(a, b)); only b is transformed by g
        // before reaching f.
        return f.apply(a, g.apply(a, b));
      }
    };
  }
}

package com.lorvoria.h.combinators;

import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;

public final class Functions {
  /**
   * Composes f after g.
   *
   @param f Function starting from B: B -> C
   @param g Function that starts with A: A -> B
   @return A composed function from f and g: (f : g) (x : A) = f (g x): A -> C
   */
  public static <A, B, C> Function<A, C> compose(
    final Function<B, C> f, final Function<A, B> g) {
    return new Function<A, C>() {
      public C apply(A a) {
        return f.apply(g.apply(a));
      }
    };
  }

  /**
   * Runs g on each input and passes its result to f; f runs only for its side effect.
   */
  public static <A, B> Consumer<A> composeConsumer(
    final Consumer<B> f,
    final Function<A, B> g) {
    return new Consumer<A>() {
      public void perform(A a) {
        f.perform(g.apply(a));
      }
    };
  }

  /**
   * The first argument reaches both functions: g(a, b) yields the C that f receives with the same
   * a, so the result is f(a, g(a, b)).
   */
  public static <A, B, C, D> BiFunction<A, B, D> composeBinary(
    final BiFunction<A, C, D> f,
    final BiFunction<A, B, C> g) {
    return new BiFunction<A, B, D>() {
      public D apply(A a, B b) {
        return f.apply(a, g.apply(a, b));
      }
    };
  }
}

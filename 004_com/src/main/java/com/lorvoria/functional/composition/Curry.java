package com.lorvoria.functional.composition;

import com.lorvoria.functional.closures.E;
import com.lorvoria.functional.closures.E2;
import com.lorvoria.functional.closures.E3;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.Effect1;
import com.lorvoria.functional.closures.Effect2;
import com.lorvoria.functional.closures.F;
import com.lorvoria.functional.closures.F2;
import com.lorvoria.functional.closures.F3;
import com.lorvoria.functional.closures.Thunk;

/**
 * Partial application: each overload fixes the leading arguments and returns a closure, and the
 * wrapped function runs only when that closure is used.
 */
public final class Curry {
  private Curry() {

  }

  /**
   * Curry.
   *
   * @param f  An effectful function.
   * @param a  An argument to the function.
   * @param <A>  The argument to the function.
   * @return An effect that, when ran, runs the given function
   *         with the given argument to its effects.
   */
  public static <A> Effect curry(final Effect1<A> f, final A a) {

    // Nothing runs here; f is performed with a each time the returned effect is performed.
    return new Effect() {
      public void perform() {
        f.perform(a);
      }
    };
  }
  /** Lift a function to a thunk with the value given to the function.
   *
   *
   * @param f A function.
   * @param a An argument to the function.
   * @param <A> The argument to the function.
   * @param <B> The return type of the function.
   * @return A thunk that, when evaluated, runs the given function and
   * returns its result.
   */
  public static <A, B> Thunk<B> curry(final F<A, B> f, final A a) {
    // f is applied on every get, not once; wrap the result with Thunks.cached to evaluate it a
    // single time.
    return new Thunk<B>() {
      public B get() {
        return f.apply(a);
      }
    };
  }

  /**
   * Curry.
   *
   *
   * @param f An effectful function.
   * @param a An argument to the function.
   * @param b The second argument to the function.
   * @param <A> The first argument to the function.
   * @param <B> The second argument to the function.
   * @return An effect that, when ran, runs the given function
   *         with the given arguments to its effects.
   */
  public static <A, B> Effect curry(final Effect2<A, B> f, final A a, final B b) {
    return new Effect() {
      public void perform() {
        f.perform(a, b);
      }
    };
  }

  /** Lift a binary function to a thunk with the values given to the function.
   *
   *
   * @param f2 A binary function.
   * @param a An argument to the function.
   * @param b The second argument to the function.
   * @param <A> The first argument to the function.
   * @param <B> The second argument to the function.
   * @param <C> The return type of the function.
   * @return A thunk that, when evaluated, runs the given function and
   * returns its result.
   */
  public static <A, B, C> Thunk<C> curry(final F2<A, B, C> f2, final A a, final B b) {
    return new Thunk<C>() {
      public C get() {
        return f2.apply(a, b);
      }
    };
  }

  /** Lift a binary function to a function with the first value given to the function.
   * @param f2 A binary function.
   * @param a The first argument to the function.
   * @param <A> The first argument to the function.
   * @param <B> The second argument to the function.
   * @param <C> The return type of the function.
   * @return A function that, when passed the second argument, returns the result of the function.
   */
  public static <A, B, C> F<B, C> curry(final F2<A, B, C> f2, final A a) {
    // Fixes the first argument only; the returned function takes the second, and f2 is not called
    // until it is applied.
    return curried(f2).apply(a);
  }

  /**
   * Although declared to throw X, this only wraps e2; X can arise only when the returned function
   * is applied.
   */
  public static <A, B, C, X extends Throwable> E<B, C, X> curry(final E2<A, B, C, X> e2, final A a) throws X {
    return curried(e2).apply(a);
  }

  /** Lift a function that takes three arguments to a function that takes two arguments.
   *
   *
   * @param f A function.
   * @param a The first argument to the function.
   * @param <A> The first argument to the function.
   * @param <B> The second argument to the function.
   * @param <C> The third argument to the function.
   * @param <D> The return type of the function.
   * @return A function that, when passed the second and third arguments, returns the result of the function.
   */
  public static <A, B, C, D> F2<B, C, D> curry(final F3<A, B, C, D> f, final A a) {
    // Fixes a; the returned binary function supplies b and c, and f runs only when it is applied.
    return curried(f).apply(a);
  }

  public static <A, B, C, D, X extends Throwable> E2<B, C, D, X> curry(final E3<A, B, C, D, X> e3, final A a) throws X {
    return curried(e3).apply(a);
  }

  public static <A, B, C, D> F<C, D> curry(final F3<A, B, C, D> f, final A a, final B b) {
    // curry(f, a) gives a binary function over B and C, and curried splits it so that applying b
    // leaves a function of C alone.
    return curried(curry(f, a)).apply(b);
  }

  public static <A, B, C, D, X extends Throwable> E<C, D, X> curry(final E3<A, B, C, D, X> e3, final A a, final B b) throws X {
    // Same two steps as the F3 form; e3 does not run until the final function gets c.
    return curried(curry(e3, a)).apply(b);
  }


  /**
   * Splits f2 into nested single-argument functions, so curried(f2).apply(a).apply(b) equals
   * f2.apply(a, b).
   */
  private static <A, B, C> F<A, F<B, C>> curried(final F2<A, B, C> f2) {
    return new F<A, F<B, C>>() {
        public F<B, C> apply(final A a) {
          return new F<B, C>() {
            public C apply(final B b) {
              return f2.apply(a, b);
            }
          };
      }
    };
  }

  private static <A, B, C, D extends Throwable> E<A, E<B, C, D>, D> curried(final E2<A, B, C, D> e2) {
    return new E<A, E<B, C, D>, D>() {
      public E<B, C, D> apply(final A a) throws D {
        return new E<B, C, D>() {
          public C apply(final B b) throws D {
            return e2.apply(a, b);
          }
        };
      }
    };
  }

  /**
   * The outer apply only captures a; e3 runs when the inner binary function is applied.
   */
  private static <A, B, C, D, X extends Throwable> E<A, E2<B, C, D, X>, X> curried(final E3<A, B, C, D, X> e3) {
    return new E<A, E2<B, C, D, X>, X>() {
      public E2<B, C, D, X> apply(final A a) throws X {
        return new E2<B, C, D, X>() {
          public D apply(final B b, final C c) throws X {
            return e3.apply(a, b, c);
          }
        };
      }
    };
  }

  private static <A, B, C, D> F<A, F2<B, C, D>> curried(final F3<A, B, C, D> f) {
    return new F<A, F2<B, C, D>>() {
        public F2<B, C, D> apply(final A a) {
          return new F2<B, C, D>() {
             public D apply(final B b, final C c) {
           return f.apply(a, b, c);
          }
        };
      }
    };
  }
}

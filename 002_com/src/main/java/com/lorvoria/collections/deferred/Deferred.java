package com.lorvoria.collections.deferred;

import com.lorvoria.h.combinators.Functions;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.Actions;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Defers an {@code A} yielding computation, which is run with privileges by {@link #get()}.
 */
public final class Deferred<A> {
  // Computation taking Unit
  private final Function<Unit, A> source;

  private Deferred(Function<Unit, A> source) {
    this.source = source;
  }

  /**
   * Wrap a function of Unit as a deferred computation.
   *
   * @param source the computation to defer.
   * @return Deferred version of the computation.
   */
  public static <A> Deferred<A> of(final Function<Unit, A> source) {
    return new Deferred<A>(source);
  }

  /**
   * Retrieve the result <i>now</i>, running the computation inside AccessController.doPrivileged.
   *
   * @return The result <i>now</i>.
   */
  public final A get() {
    // Each call runs the computation again, and results are never cached. The privileged block
    // means permission checks stop at this frame.
    return AccessController.doPrivileged(new PrivilegedAction<A>() {
      public final A run() {
        return source.apply(Unit.INSTANCE);
      }
    });
  }

  /**
   * Defer the return value of a function applied to the result of this computation.
   *
   * @param f the function to apply to the result
   * @return a deferred result by applying the function on the result afterward.
   */
  public final <B> Deferred<B> map(final Function<A, B> f) {
    // Nothing runs until get() is called on the returned Deferred.
    return of(Functions.compose(f, source));
  }

  /**
   * Defer a computation that runs this one, applies the function to its result and runs
   * the returned deferred computation.
   *
   * @param f the function to apply to the result
   * @return the deferred combined computation.
   */
  public final <B> Deferred<B> flatMap(final Function<A, Deferred<B>> f) {
    return Deferred.of(new Supplier<B>() {
      public final B get() {
        // Both computations run directly inside the outer get(), so the whole chain shares one
        // doPrivileged call.
        return f.apply(source.apply(Unit.INSTANCE)).source.apply(Unit.INSTANCE);
      }
    });
  }


  /**
   * Run this computation, ignore its result, then run the given one.
   *
   * @param pm the computation to run afterward.
   */
  public final <B> Deferred<B> andThen(final Deferred<B> pm) {
    // The first result is discarded, but its computation still runs before pm.
    return flatMap(new Function<A, Deferred<B>>() {
      public final Deferred<B> apply(A a) {
        return pm;
      }
    });
  }

  /**
   * Returns the given effect when the predicate is true, otherwise one that does nothing.
   */
  public static Deferred<Unit> choose(Boolean predicate, final Deferred<Unit> effectively) {
    // Unboxing means a null predicate throws NullPointerException.
    if (predicate) {
      return effectively;
    } else {
      return noOp;
    }
  }

  /**
   * Shared no-op instance, initialised when the class loads, before any static call.
   */
  private static Deferred<Unit> noOp = Deferred.of(Actions.NO_OP);
}

package com.lorvoria.functional.composition;

import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.functional.closures.F;
import com.lorvoria.functional.closures.F2;
import com.lorvoria.functional.closures.Thunk;

public final class Lift {
  private Lift() {

  }

  /** Lift a binary function to accept its arguments in the Optional monad.
   * If both arguments are present, the given function is applied and its result
   * is returned.  If either or both are NONE, however, the result of evaluating
   * the given thunk is returned.
   * @param oneO The first argument, in an optional.
   * @param twoO The second argument, in an optional.
   * @param action The function to run if both arguments are present.
   * @param noneValue A thunk to use if either or both optional arguments are missing.
   * @param <A> The input type of argument one.
   * @param <B> The input type of argument two.
   * @param <C> The result type of the function.
   * @return The applied or fallback value, depending on the presence of the arguments.
   */
  public static <A, B, C> C lift2OrThunk(
      final Optional<A> oneO, final Optional<B> twoO, final F2<A, B, C> action, final Thunk<C> noneValue) {
    // The fallback is a thunk, so unlike lift2Or it need not be computed before the call.
    return lift2(oneO, twoO, action).someOrThunk(noneValue);
  }

  /** Lift a binary function to accept its arguments in the Optional monad.
   * If both arguments are present, the given function is applied and its result
   * is returned.  If either or both are NONE, however, the given value is returned.
   * @param oneO The first argument, in an optional.
   * @param twoO The second argument, in an optional.
   * @param action The function to run if both arguments are present.
   * @param noneValue A value to use if either or both optional arguments are missing.
   * @param <A> The input type of argument one.
   * @param <B> The input type of argument two.
   * @param <C> The result type of the function.
   * @return The applied or fallback value, depending on the presence of the arguments.
   */
  public static <A, B, C> C lift2Or(
      final Optional<A> oneO, final Optional<B> twoO, final F2<A, B, C> action, final C noneValue) {
    // Java evaluates noneValue before this call whether or not it is used; prefer lift2OrThunk
    // when the fallback is costly to build.
    return lift2(oneO, twoO, action).someOr(noneValue);
  }

  /**
   * Yields action(one, two) inside an optional when both arguments are present; the other two
   * public methods build on this.
   */
  public static <A, B, C> Optional<C> lift2(
      final Optional<A> oneO, final Optional<B> twoO, final F2<A, B, C> action) {
    // oneO is inspected first, and twoO only inside the bind when oneO holds a value; action runs
    // only when both do.
    return oneO.bind(new F<A, Optional<C>>() {
      public Optional<C> apply(final A one) {
        return twoO.map(new F<B, C>() {
          public C apply(final B two) {
            return action.apply(one, two);
          }
        });
      }
    });
  }
}

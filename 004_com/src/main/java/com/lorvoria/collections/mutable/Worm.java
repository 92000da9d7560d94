package com.lorvoria.collections.mutable;

import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.factory.Barf;

/**
 * A {@code Worm} is a way to mimic the use of a 'single-assignment' local variable. It consists of a single slot into
 * which you can place a single value. You can query that value for whether it has been filled and what its value is.
 * When you examine the value of a {@code Worm} object, a specific exception is thrown if the value is not
 * set.
 * <p>
 * Once a value has been set, it is set forever. Any change to the value of the {@code Worm}
 * will cause an exception to be thrown.
 */
public class Worm<T> {
  private Optional<T> data = Optional.none();

  private Worm() {
  }

  /**
   * Set the value of this {@code Worm} to the given value.
   *
   * @param t The new value for this {@code Worm}.
   */
  public void set(T t) {
    // When data is already some, the barf effect throws "Value already set", even if the same
    // value is passed again; otherwise setter stores t.
    data.effect(Barf.barfEffect("Value already set"), setter(t));
  }

  private Effect setter(final T t) {
    return new Effect() {
      public void perform() {
        data = Optional.some(t);
      }
    };
  }

  /**
   * Return the value of this {@code Worm} or thrown an exception.
   *
   * @return The value of this {@code Worm} if it is set.
   * @throws RuntimeException If the value of the {@code Worm} is not yet
   *         set.
   */
  public T getOrDie() {
    return data.someOrDieWithMessage("Value not yet set");
  }

  /**
   * Return an {@link Optional} for this {@code Worm}.
   *
   * @return An {@link Optional} for this {@code Worm}.
   */
  public Optional<T> get() {
    // set assigns a new Optional to the field, so an Optional returned earlier does not change
    // after a later set.
    return data;
  }

  /**
   * Return whether this {@code Worm} has a value set.
   *
   * @return Whether this {@code Worm} has a value set.
   */
  public boolean isSet() {
    return data.isSome();
  }

  /**
   * Create a new {@code Worm} whose value is not yet set.
   *
   * @return A new {@code Worm} for which the value has not yet been set.
   */
  public static <T> Worm<T> worm() {
    return new Worm<T>();
  }

  /**
   * Create a new {@code Worm} whose value is set to the given initial value.
   *
   * @return A new {@code Worm} for which the value has been set, with the given
   *         initial value.
   */
  public static <T> Worm<T> worm(T initial) {
    // Goes through set so the initial value obeys the same single-assignment rule.
    Worm<T> w = new Worm<T>();
    w.set(initial);
    return w;
  }
}

/*
 * Carries a value along with an ordered list of error texts, and every operation builds a fresh
 * instance instead of changing one. The private constructor copies the given list into an
 * unmodifiable list, so later changes to a caller's list never reach an instance. Errors can be
 * put before or after the held ones, while map and wrapValue swap the value and keep the errors.
 */
package com.lorvoria.h.c.a;

import com.lorvoria.functional.function.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A value together with the error messages gathered while it was made. Instances never change;
 * each operation gives a new one.
 */
public final class ValueWithErrors<A> {
  private final A value;
  private final List<String> errors;

  private ValueWithErrors(final A value, final List<String> errors) {
    this.value = value;
    // Copying before wrapping lets getErrors hand out this list directly without callers being
    // able to change it.
    this.errors = Collections.unmodifiableList(new ArrayList<String>(errors));
  }

  public static <A> ValueWithErrors<A> of(final A value) {
    return new ValueWithErrors<A>(value, Collections.<String>emptyList());
  }

  public static <A> ValueWithErrors<A> ofWithError(final A value, final String error) {
    return new ValueWithErrors<A>(value, Collections.singletonList(error));
  }

  public static <A> ValueWithErrors<A> ofWithErrors(final A value, final List<String> errors) {
    return new ValueWithErrors<A>(value, errors);
  }

  public A getValue() {
    return value;
  }

  public List<String> getErrors() {
    return errors;
  }

  /**
   * The given errors come before the ones held.
   */
  public ValueWithErrors<A> prependErrors(final List<String> first) {
    // Example: held errors [x] and given [y] give [y, x].
    final List<String> all = new ArrayList<String>(first);
    all.addAll(errors);
    return new ValueWithErrors<A>(value, all);
  }

  public ValueWithErrors<A> addErrors(final List<String> more) {
    final List<String> all = new ArrayList<String>(errors);
    all.addAll(more);
    return new ValueWithErrors<A>(value, all);
  }

  /**
   * The same errors with another value.
   */
  public <B> ValueWithErrors<B> wrapValue(final B b) {
    return new ValueWithErrors<B>(b, errors);
  }

  /**
   * Applies f once to the held value; the errors carry over unchanged.
   */
  public <B> ValueWithErrors<B> map(final Function<A, B> f) {
    return wrapValue(f.apply(value));
  }

  public boolean forAll(final Function<A, Boolean> p) {
    return p.apply(value);
  }

  @Override
  public String toString() {
    return "ValueWithErrors{" + value + ", " + errors + '}';
  }
}

/*
 * Holds an optional value as one of two private subclasses: Just, which stores a value that may
 * itself be null, and Nothing, whose single instance NONE serves every element type. The methods
 * are written on Maybe in terms of isJust and get, so the subclasses supply only those two. Many
 * methods are aliases that delegate to getOrElse, mapOr, bind or nothing. The factories differ on
 * null: just keeps it, while of, ofNullable and fromNullable turn it into nothing.
 */
package com.lorvoria.h.c.a;

import com.lorvoria.fn.data.either.Option;
import com.lorvoria.fp.function.ThrowingFunction;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.BinaryFunction;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * An optional value: either just a value or nothing.
 * <p/>
 * Nothing is a single shared instance. Iterating a Maybe gives its value once, or nothing.
 */
public abstract class Maybe<T> implements Iterable<T> {
  /**
   * The private constructor limits subclasses to Just and Nothing, so isJust alone tells which of
   * the two a Maybe is.
   */
  private Maybe() {
  }

  /**
   * Shared by every element type. nothing() hands it out under an unchecked cast, which cannot
   * fail at run time because Nothing holds no value.
   */
  @SuppressWarnings("rawtypes")
  public static final Maybe NONE = new Nothing();

  /**
   * Another name for the same instance, so empty == NONE.
   */
  @SuppressWarnings("rawtypes")
  public static final Maybe empty = NONE;

  public abstract boolean isJust();

  public abstract T get();

  public final boolean isSome() {
    return isJust();
  }

  public final boolean isPresent() {
    return isJust();
  }

  public final boolean hasValue() {
    return isJust();
  }

  public final boolean isDefined() {
    return isJust();
  }

  public final boolean isSomething() {
    return isJust();
  }

  /**
   * The value; nothing throws IllegalStateException with the message.
   */
  public final T getOrThrow(final String message) {
    // get on Nothing throws NoSuchElementException; this method throws IllegalStateException with
    // the caller's message instead.
    if (!isJust()) {
      throw new IllegalStateException(message);
    }
    return get();
  }

  public final T orThrow(final String message) {
    return getOrThrow(message);
  }

  public final T value() {
    return get();
  }

  public final void ifPresent(final Callback<? super T> f) {
    forEach(f);
  }

  /**
   * This when just, else the supplied Maybe.
   */
  public final Maybe<T> orGet(final Supplier<Maybe<T>> other) {
    // The supplier is asked only when this is nothing, so its work is skipped when there is a
    // value.
    return isJust() ? this : other.get();
  }

  public final boolean isNothing() {
    return !isJust();
  }

  public final boolean isNone() {
    return !isJust();
  }

  public final boolean isAbsent() {
    return !isJust();
  }

  public final T getOrElse(final T other) {
    return isJust() ? get() : other;
  }

  public final T orElse(final T other) {
    return getOrElse(other);
  }

  public final T orElse(final Supplier<T> other) {
    // The supplier runs only for nothing. A Just holding null returns null without asking it.
    return isJust() ? get() : other.get();
  }

  /**
   * whenJust of the value, or whenNothing's value.
   */
  public final <B> B fold(final Function<? super T, ? extends B> whenJust, final Supplier<? extends B> whenNothing) {
    return isJust() ? whenJust.apply(get()) : whenNothing.get();
  }

  public final T getOr(final T other) {
    return getOrElse(other);
  }

  public final T getOrNull() {
    // A Just holding null also gives null, so a null result does not tell the two cases apart.
    return getOrElse(null);
  }


  /**
   * whenJust for a value, whenNothing otherwise; neither is computed from the value.
   */
  public final <B> B choose(final B whenJust, final B whenNothing) {
    return isJust() ? whenJust : whenNothing;
  }

  public final <B> Maybe<B> map(final Function<? super T, ? extends B> f) {
    // The result of f is wrapped with just, not fromNullable, so a null result gives Just(null)
    // rather than nothing.
    return isJust() ? Maybe.<B>just(f.apply(get())) : Maybe.<B>nothing();
  }

  public final <B> Maybe<B> bind(final Function<? super T, Maybe<B>> f) {
    // The Maybe returned by f is passed back unchanged, so f can turn a value into nothing.
    return isJust() ? f.apply(get()) : Maybe.<B>nothing();
  }

  public final <B> Maybe<B> flatMap(final Function<? super T, Maybe<B>> f) {
    return bind(f);
  }

  public final <B> B mapOr(final Function<? super T, ? extends B> f, final B whenNothing) {
    return isJust() ? f.apply(get()) : whenNothing;
  }

  /**
   * Like mapOr, for a mapping that may throw; what it throws reaches the caller.
   */
  public final <B, X extends Throwable> B mapOr(final ThrowingFunction<? super T, ? extends B, X> f, final B whenNothing) throws X {
    return isJust() ? f.apply(get()) : whenNothing;
  }

  public final <B> B mapOrElse(final Function<? super T, ? extends B> f, final Supplier<? extends B> whenNothing) {
    return isJust() ? f.apply(get()) : whenNothing.get();
  }

  public final <B> B mapOrElse(final Function<? super T, ? extends B> f, final B whenNothing) {
    return mapOr(f, whenNothing);
  }

  public final <B> B map(final Function<? super T, ? extends B> f, final B whenNothing) {
    return mapOr(f, whenNothing);
  }

  public final boolean exists(final Function<? super T, Boolean> p) {
    // Gives false for nothing without calling p; forAll below gives true for nothing.
    return isJust() && p.apply(get());
  }

  public final boolean forAll(final Function<? super T, Boolean> p) {
    return !isJust() || p.apply(get());
  }

  /**
   * The predicate's answer for a value; whenNothing when there is none.
   */
  public final boolean validateWith(final Function<? super T, Boolean> p, final boolean whenNothing) {
    return isJust() ? p.apply(get()) : whenNothing;
  }

  public final T orNull() {
    return getOrElse(null);
  }

  public final List<T> toList() {
    // singletonList accepts null, so Just(null) gives a one-element list holding null. Neither
    // list can be changed.
    return isJust() ? Collections.singletonList(get()) : Collections.<T>emptyList();
  }

  public final Maybe<T> or(final Maybe<T> other) {
    return isJust() ? this : other;
  }

  public final Maybe<T> filter(final Function<? super T, Boolean> p) {
    // Returns this same instance when p holds.
    return isJust() && p.apply(get()) ? this : Maybe.<T>nothing();
  }

  public final void forEach(final Callback<? super T> f) {
    if (isJust()) {
      f.perform(get());
    }
  }

  public final void ifNone(final Action2 a) {
    if (!isJust()) {
      a.perform();
    }
  }

  public final Option<T> toOption() {
    // A Just holding null becomes an Option holding null, because Option.of keeps null.
    return isJust() ? Option.of(get()) : Option.<T>none();
  }

  public final Iterator<T> iterator() {
    // Iterating goes through toList, so a for-each loop runs once for a value and not at all for
    // nothing.
    return toList().iterator();
  }

  @Override
  public boolean equals(final Object o) {
    if (!(o instanceof Maybe)) {
      return false;
    }
    final Maybe<?> m = (Maybe<?>) o;
    // When either side is nothing, the two are equal only if both are. Otherwise the values are
    // compared, with two nulls counted as equal.
    if (!isJust() || !m.isJust()) {
      return isJust() == m.isJust();
    }
    return get() == null ? m.get() == null : get().equals(m.get());
  }

  @Override
  public int hashCode() {
    // Nothing and Just(null) both hash to 0, which agrees with equals.
    return isJust() && get() != null ? get().hashCode() : 0;
  }

  @Override
  public String toString() {
    return isJust() ? "Just(" + get() + ")" : "Nothing";
  }

  public static <T> Maybe<T> just(final T t) {
    // Keeps a null value as Just(null); fromNullable gives nothing for null instead.
    return new Just<T>(t);
  }

  public static <T> Maybe<T> some(final T t) {
    return just(t);
  }

  public static <T> Maybe<T> Some(final T t) {
    return just(t);
  }

  @SuppressWarnings("unchecked")
  public static <T> Maybe<T> nothing() {
    return (Maybe<T>) NONE;
  }

  public static <T> Maybe<T> none() {
    return nothing();
  }

  public static <T> Maybe<T> None() {
    return nothing();
  }

  public static <T> Maybe<T> empty() {
    return nothing();
  }

  public static <T> Maybe<T> emptyValue() {
    return nothing();
  }

  /**
   * A null value gives nothing.
   */
  public static <T> Maybe<T> fromNullable(final T t) {
    return t == null ? Maybe.<T>nothing() : just(t);
  }

  public static <T> Maybe<T> ofNullable(final T t) {
    return fromNullable(t);
  }

  public static <T> Maybe<T> of(final T t) {
    // This is fromNullable, so of(null) is nothing, whereas Option.of keeps null.
    return fromNullable(t);
  }

  /**
   * The value when the condition holds, else nothing.
   */
  public static <T> Maybe<T> when(final T t, final boolean condition) {
    // When the condition holds, t is kept even if it is null; when the condition is false, t is
    // dropped.
    return condition ? just(t) : Maybe.<T>nothing();
  }

  /**
   * Just f(a, b) when both are just, else nothing.
   */
  public static <A, B, C> Maybe<C> combine(final Maybe<A> a, final Maybe<B> b, final BinaryFunction<A, B, C> f) {
    // f is called only when both are just. Its result is wrapped with just, so a null result gives
    // Just(null).
    return a.isJust() && b.isJust() ? just(f.apply(a.get(), b.get())) : Maybe.<C>nothing();
  }

  private static final class Just<T> extends Maybe<T> {
    /**
     * May be null; isJust stays true either way.
     */
    private final T value;

    Just(final T value) {
      this.value = value;
    }

    public boolean isJust() {
      return true;
    }

    public T get() {
      return value;
    }
  }

  private static final class Nothing<T> extends Maybe<T> {
    public boolean isJust() {
      return false;
    }

    public T get() {
      // Most methods here reach get only after isJust. value() calls get directly, so it passes
      // this exception on for nothing.
      throw new NoSuchElementException("Nothing has no value");
    }
  }
}

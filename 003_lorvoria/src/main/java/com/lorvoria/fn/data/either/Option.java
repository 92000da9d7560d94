/*
 * Holds an optional value in anonymous subclasses. of makes a new instance for each value, null
 * included, and none returns the single NONE instance for every element type. The final methods
 * are written in terms of isSome and get, so each subclass supplies only those two. of keeps null,
 * while ofNullable turns it into none.
 */
package com.lorvoria.fn.data.either;

import com.lorvoria.functional.function.Function;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A value that may be absent. None is one shared instance; iterating gives the value once, or
 * nothing.
 */
public abstract class Option<T> implements Iterable<T> {
  /**
   * The private constructor limits subclasses to the anonymous ones declared in this class.
   */
  private Option() {
  }

  public abstract boolean isSome();

  public abstract T get();

  public final boolean isNone() {
    return !isSome();
  }

  public final T getOrElse(final T other) {
    return isSome() ? get() : other;
  }

  public final <B> Option<B> map(final Function<? super T, ? extends B> f) {
    // The result of f is wrapped with of, so a null result gives Some(null), not none.
    return isSome() ? Option.<B>of(f.apply(get())) : Option.<B>none();
  }

  public final <B> Option<B> bind(final Function<? super T, Option<B>> f) {
    return isSome() ? f.apply(get()) : Option.<B>none();
  }

  public final Iterator<T> iterator() {
    // Some(null) iterates once and yields null, because singletonList accepts a null element.
    return isSome() ? Collections.singletonList(get()).iterator() : Collections.<T>emptyList().iterator();
  }

  @Override
  public boolean equals(final Object o) {
    if (!(o instanceof Option)) {
      return false;
    }
    final Option<?> other = (Option<?>) o;
    if (isSome() != other.isSome()) {
      return false;
    }
    // Two nones are equal, and two somes compare their values, with two nulls counted as equal.
    return !isSome() || (get() == null ? other.get() == null : get().equals(other.get()));
  }

  @Override
  public int hashCode() {
    // None and Some(null) both hash to 0, which agrees with equals.
    return isSome() && get() != null ? get().hashCode() : 0;
  }

  @Override
  public String toString() {
    return isSome() ? "Some(" + get() + ")" : "None";
  }

  /**
   * Some of the value, even a null one.
   */
  public static <T> Option<T> of(final T t) {
    return new Option<T>() {
      public boolean isSome() {
        return true;
      }

      public T get() {
        return t;
      }
    };
  }

  public static <T> Option<T> ofNullable(final T t) {
    return t == null ? Option.<T>none() : of(t);
  }

  @SuppressWarnings("unchecked")
  public static <T> Option<T> none() {
    // The unchecked cast cannot fail at run time, since NONE holds no value.
    return (Option<T>) NONE;
  }

  @SuppressWarnings("rawtypes")
  private static final Option NONE = new Option() {
    public boolean isSome() {
      return false;
    }

    public Object get() {
      // The methods of Option call get only after isSome, so only a direct call reaches this.
      throw new NoSuchElementException("None has no value");
    }
  };
}

package com.lorvoria.collections.immutable;

import com.lorvoria.functional.closures.E;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.Effect1;
import com.lorvoria.functional.closures.Effect1E;
import com.lorvoria.functional.closures.F;
import com.lorvoria.functional.closures.Predicate;
import com.lorvoria.functional.closures.Thunk;
import com.lorvoria.functional.closures.ThunkE;
import com.lorvoria.functional.factory.Effects;

import java.util.Collections;
import java.util.Iterator;

/**
 * An immutable optional value: either Some value or None.
 */
public abstract class Optional<T> implements com.lorvoria.net.sf.retrotranslator.runtime.java.lang.Iterable_<T> {
  /**
   * Private constructor, so only the nested None and Some classes can extend Optional.
   */
  private Optional() {}

  /**
   * Shared None values, each equal to any other None.
   */
  public static final Optional<String> stringNone = Optional.<String>none();
  public static final Optional<Object> objectNone = Optional.<Object>none();

  /**
   * Maps a function over an object with the semantics of mapping over the contents of an Optional.
   * 
   * @param nullable The object.
   * @param f The function.
   * @return None if the object is null, otherwise Some of the function's result.
   */
  public static <A, B> Optional<B> mapNullable(A nullable, F<A, B> f) {
    // f is not called when the object is null.
    return fromNullable(nullable).map(f);
  }

  public abstract <B> Optional<B> map(F<T, B> f);

  public abstract <B, C extends Throwable> Optional<B> mapE(E<T, B, C> f) throws C;

  /**
   * Both arguments are evaluated before the call. Use foldThunk when the None value is costly to
   * build.
   */
  public abstract <B> B foldV(B someValue, B noneValue);

  public abstract <B> B fold(F<T, B> someFn, B noneValue);

  public abstract <B> B foldThunk(F<T, B> someFn, Thunk<B> noneThunk);

  public abstract <B, C extends Throwable> B foldE(E<T, B, C> someFn, B noneValue) throws C;

  public abstract <B, C extends Throwable> B foldEThunkE(E<T, B, C> someFn, ThunkE<B, C> noneThunk) throws C;

  public abstract <B> Optional<B> bind(F<T, Optional<B>> f);

  public abstract T someOr(T noneValue);

  public abstract T someOrThunk(Thunk<T> noneThunk);

  public abstract <C extends Exception> T someOrThunkE(ThunkE<T, C> noneThunk) throws C;

  /**
   * Return this Optional value if it is Some, or the result of some Optional thunk if it is None.
   * 
   * @param noneThunk A thunk that produces an Optional value
   * @return An Optional that if it is None is result of calling the noneThunk
   */
  public abstract Optional<T> selfOr(Thunk<Optional<T>> noneThunk);

  /**
   * Gets the somes value if this is Some, or throws the given exception otherwise.
   *
   * @param e The exception to throw if this is None.
   * @param <E> The type of the exception.
   * @return The Some value.
   * @throws E if this is None.
   */
  public abstract <E extends Exception> T someOrDieEx(E e) throws E;

  /**
   * Throws an exception containing the specified message if this is None. Use this when the functional programmer
   * knows for sure that this optional is Some and makes its own check of the isSome/isNone state.
   *
   * @param message The message for the survivor.
   * @return The value.
   * @throws RuntimeException Containing the specified message if this is None.
   */
  public abstract T someOrDieWithMessage(String message);

  public abstract boolean isSome();

  public final boolean isNone() {
    return !isSome();
  }

  public abstract <Bad> Either<Bad, T> toEither(Bad bad);

  public boolean exists(F<T, Boolean> p) {
    // exists is false on None and forAll is true on None. p runs only on Some.
    return fold(p, false);
  }

  public boolean forAll(F<T, Boolean> p) {
    return fold(p, true);
  }

  @SuppressWarnings({"ObjectEquality"})
  public boolean equals(Object obj) {
    return obj instanceof Optional && eq((Optional<?>)obj);
  }

  private boolean eq(Optional<?> obj) {
    // None equals only None. A Some equals another Some whose value is equal.
    return isNone() ? obj.isNone() : (obj.isSome() && someOrDie().equals(obj.someOrDie()));
  }

  /**
   * A constant hash keeps hashCode consistent with equals, and all Optionals share one bucket.
   */
  public int hashCode() {
    return 42;
  }

  public static <T> Optional<T> fromBoolean(T value, boolean b) {
    return b ? some(value) : Optional.<T>none();
  }

  public static <T> Optional<T> fromBooleanFn(T value, Predicate<T> iff) {
    return fromBoolean(value, iff.apply(value));
  }

  /**
   * LazySome runs the thunk on every access, so map, fold, toString and equality each call it
   * again. Its result is not null-checked.
   */
  public static <T> Optional<T> fromThunkBoolean(Thunk<T> value, boolean b) {
    return b ? new LazySome<T>(value) : Optional.<T>none();
  }

  /**
   * Constructs an Optional from the given nullable. Some(nullable) if non-null, otherwise None.
   *
   * @param value A nullable value which may or may not be inhabited.
   * @param <T>   The type of the value.
   * @return The constructed optional.
   * @see #some
   * @see #none
   */
  public static <T> Optional<T> fromNullable(T value) {
    return fromBoolean(value, value != null);
  }

  public static <T> Optional<T> none() {
    // Each call builds a new None, so compare with isNone or equals rather than ==.
    return new None<T>();
  }

  public static <T> Optional<T> some(T value) {
    // Null is rejected with RuntimeException. Use fromNullable for values that may be null.
    if (value == null)
      throw new RuntimeException("Called some() with null");
    return new StrictSome<T>(value);
  }

  public static <T> F<T, Optional<T>> someF() {
    return new F<T, Optional<T>>() {
      public Optional<T> apply(T t) {
        return some(t);
      }
    };
  }

  /**
   * Return a thunk that always produces an optional none value.
   *
   * @param <T> The value type
   * @return A thunk that produces none.
   */
  public static <T> Thunk<Optional<T>> noneF() {
    return new Thunk<Optional<T>>() {
      public Optional<T> get() {
        return none();
      }
    };
  }

  /**
   * A function that ignores its value and always returns a none value.
   *
   * @param <T> The input value type.
   * @return A function that always ignores its value and returns none.
   */
  public static <T> F<T, Optional<T>> constNone() {
    return new F<T, Optional<T>>() {
      public Optional<T> apply(T t) {
        return none();
      }
    };
  }

  /**
   * Returns the value if this is Some, otherwise throws.
   *
   * @return The Some value.
   */
  public final T someOrDie() {
    return someOrDieWithMessage("someOrDie called on none");
  }

  /**
   * A visitor for the Optional type.
   *
   * @param someEffect What to do if this is Some.
   * @param noneEffect What to do if this is None.
   */
  public void effect(final Effect someEffect, final Effect noneEffect) {
    // foldV only chooses the effect, so only the chosen one is performed.
    foldV(someEffect, noneEffect).perform();
  }

  public void effect1(final Effect1<T> someEffect, final Effect noneEffect) {
    // Effect1 is passed as the F and Effect as the Thunk. The fold's result is discarded.
    foldThunk(someEffect, noneEffect);
  }

  /**
   * Perform an effect on each element of the option as if it were a singleton option.
   *
   * @param someEffect The effect to perform if this is Some.
   * @see #effect1(com.lorvoria.functional.closures.Effect1, com.lorvoria.functional.closures.Effect)
   */
  public void forEach(final Effect1<T> someEffect) {
    effect1(someEffect, Effects.noOp);
  }

  public <C extends Throwable> void forEach(final Effect1E<T, C> someEffect) throws C {
    // The effect runs only on Some, and its exception C propagates to the caller.
    foldEThunkE(someEffect, Effects.noOpE());
  }

  public <B> B mapOr(F<T, B> m, B noneValue) {
    // m runs only on Some and must not return null, as in map.
    return map(m).someOr(noneValue);
  }

  private static class None<T> extends Optional<T> {
    private None() {}

    public <B> Optional<B> map(F<T, B> f) {
      return Optional.none();
    }

    public <B, C extends Throwable> Optional<B> mapE(E<T, B, C> f) throws C {
      return Optional.none();
    }

    public <B> B foldV(B someValue, B noneValue) {
      return noneValue;
    }

    public <B> B fold(F<T, B> someFn, B noneValue) {
      return noneValue;
    }

    public <B> B foldThunk(F<T, B> someFn, Thunk<B> noneThunk) {
      return noneThunk.get();
    }

    public <B, C extends Throwable> B foldEThunkE(E<T, B, C> someFn, ThunkE<B, C> noneThunk) throws C {
      return noneThunk.get();
    }

    public <B, C extends Throwable> B foldE(E<T, B, C> someFn, B noneValue) throws C {
      return noneValue;
    }

    public <B> Optional<B> bind(F<T, Optional<B>> f) {
      return Optional.none();
    }

    public T someOr(T noneValue) {
      return noneValue;
    }

    public T someOrThunk(Thunk<T> noneThunk) {
      return noneThunk.get();
    }

    public Optional<T> selfOr(Thunk<Optional<T>> noneThunk) {
      return noneThunk.get();
    }

    public <C extends Exception> T someOrThunkE(ThunkE<T, C> noneThunk) throws C {
      return noneThunk.get();
    }

    public boolean isSome() {
      return false;
    }

    public T someOrDieWithMessage(String message) {
      throw new RuntimeException(message);
    }

    public <E extends Exception> T someOrDieEx(E e) throws E {
      // Throws the exception instance the caller passed in.
      throw e;
    }

    public <Bad> Either<Bad, T> toEither(Bad bad) {
      return Either.bad(bad);
    }

    public String toString() {
      return "Optional.none()";
    }

    public Iterator<T> iterator() {
      return Collections.<T>emptyList().iterator();
    }
  }

  private static abstract class Some<T> extends Optional<T> {
    private Some() {}

    public <B> Optional<B> map(F<T, B> f) {
      // If f returns null, some throws RuntimeException. Use bind with fromNullable for functions
      // that may return null.
      return some(f.apply(value()));
    }

    @Override
    public <B, C extends Throwable> Optional<B> mapE(E<T, B, C> f) throws C {
      // The same null rule as map applies.
      return some(f.apply(value()));
    }

    public <B> B foldV(B someValue, B noneValue) {
      return someValue;
    }

    public <B> B fold(F<T, B> someFn, B noneValue) {
      return someFn.apply(value());
    }

    public <B> B foldThunk(F<T, B> someFn, Thunk<B> noneThunk) {
      return someFn.apply(value());
    }

    public <B, C extends Throwable> B foldEThunkE(E<T, B, C> someFn, ThunkE<B, C> noneThunk) throws C {
      return someFn.apply(value());
    }

    public <B, C extends Throwable> B foldE(E<T, B, C> someFn, B noneValue) throws C {
      return someFn.apply(value());
    }

    public <B> Optional<B> bind(F<T, Optional<B>> f) {
      return f.apply(value());
    }

    public T someOr(T noneValue) {
      return value();
    }

    public T someOrThunk(Thunk<T> noneThunk) {
      return value();
    }

    public Optional<T> selfOr(Thunk<Optional<T>> noneThunk) {
      // The thunk is not called for Some.
      return this;
    }

    public <C extends Exception> T someOrThunkE(ThunkE<T, C> noneThunk) throws C {
      return value();
    }

    public boolean isSome() {
      return true;
    }

    public T someOrDieWithMessage(String message) {
      return value();
    }

    public <E extends Exception> T someOrDieEx(E e) throws E {
      return value();
    }

    public <Bad> Either<Bad, T> toEither(Bad bad) {
      return Either.good(value());
    }

    public String toString() {
      // For LazySome this runs the thunk.
      return "Optional.some(" + value() + ')';
    }

    public Iterator<T> iterator() {
      return Collections.singleton(value()).iterator();
    }

    protected abstract T value();
  }

  private static class StrictSome<T> extends Some<T> {
    private final T value;

    public StrictSome(T value) {
      this.value = value;
    }

    protected T value() {
      return value;
    }
  }

  private static class LazySome<T> extends Some<T> {
    private final Thunk<T> value;

    public LazySome(Thunk<T> value) {
      this.value = value;
    }

    protected T value() {
      return value.get();
    }
  }

  public static <T> Optional<T> flatten(Optional<Optional<T>> o) {
    // An outer None gives None, and Some(inner) gives inner.
    return o.someOr(Optional.<T>none());
  }
}

package com.lorvoria.h.c.a;

import com.lorvoria.functional.function.BinaryFunction;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.a.TernaryFunction;
import com.lorvoria.functional.collection.CollectionUtil;
import com.lorvoria.functional.compose.FunctionFactory;
import com.lorvoria.h.b.Partials;
import com.lorvoria.h.d.Exceptions;
import com.lorvoria.h.e.Equalizer;
import com.lorvoria.h.e.Equalizers;
import com.lorvoria.h.f.Suppliers;
import com.lorvoria.h.j.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * An optional value or a list of error messages.
 */
public final class Validation<A> implements Iterable<A> {

  /**
   * This is set once in the constructor, and every transform goes through wrap to build a new
   * instance.
   */
  final ValueWithErrors<Maybe<A>> v;

  private Validation(final ValueWithErrors<Maybe<A>> av) {
    v = av;
  }

  /**
   * @return Returns the underlying, optional value, if present.  Otherwise, returns Absent.
   */
  public Maybe<A> getValue() {
    return v.getValue();
  }

  /**
   * @return List of error messages that resulted in the optional value missing.
   */
  public List<String> getErrors() {
    return v.getErrors();
  }

  /**
   * @return Underlying value with its errors.
   */
  public ValueWithErrors<Maybe<A>> getValidation() {
    return v;
  }

  /**
   * Perform some function with any error messages and finally return the value in the validation.
   *
   * @param f A callback function to perform with any error messages.
   * @return A Maybe of the single value
   */
  public Maybe<A> peekErrors(final Callback<Collection<String>> f) {
    // The callback sees the errors whether or not a value is present.
    f.perform(v.getErrors());
    return getValue();
  }

  /**
   * Folds this validation down to a single value.
   *
   * @param present A function that applies if the underlying value exists.
   * @param absent  A function that applies if the underlying value is absent.
   * @return A single value produced from performing the appropriate given function.
   */
  private <B> B fold(final BinaryFunction<List<String>, A, B> present, final Function<List<String>, B> absent) {
    final List<String> errors = v.getErrors();
    // Both branches receive the same error list, bound as the first argument.
    return getValue().fold(Partials.bind(present, errors), Partials.bind(absent, errors));
  }

  /**
   * Map on the encapsulated function.
   *
   * @param f A function that applies to the underlying value if it exists.
   * @return A new Loptional of a mapped function.
   */
  public <B> Validation<B> map(final Function<A, B> f) {
    // Errors are kept whether or not the value is present. f runs only on a present value.
    return validWithErrors(getValue().map(f), v.getErrors());
  }

  /**
   * Binds the value to a result with errors, keeping the existing errors before the new ones.
   */
  public <B> Validation<B> flatMapAccumulating(final Function<A, ValueWithErrors<B>> f) {
    return fold(new BinaryFunction<List<String>, A, Validation<B>>() {
      public Validation<B> apply(final List<String> errors, final A a) {
        final ValueWithErrors<B> result = f.apply(a);
        // The result's value is always wrapped as present. The errors are this validation's
        // followed by those of f's result.
        return validWithErrors(Maybe.just(result.getValue()), result.prependErrors(errors).getErrors());
      }
    }, new Function<List<String>, Validation<B>>() {
      public Validation<B> apply(final List<String> a) {
        return invalidWithErrors(a);
      }
    });
  }

  /**
   * Combines the errors and the value, if present, into a new validation; an absent value keeps its errors.
   */
  public <B> Validation<B> combineWith(final BinaryFunction<List<String>, A, Validation<B>> f) {
    return fold(f, new Function<List<String>, Validation<B>>() {
      public Validation<B> apply(final List<String> a) {
        return invalidWithErrors(a);
      }
    });
  }

  /**
   * A bind function on LOptional's encapsulated function.
   *
   * @param f A given function to map on the underlying value, if it exists.
   * @return An applied function on the underlying value, if it exists.
   */
  public <B> Validation<B> flatMap(final Function<A, Validation<B>> f) {
    return fold(new BinaryFunction<List<String>, A, Validation<B>>() {
      public Validation<B> apply(final List<String> errors, final A a) {
        // The errors already held come first, then those of f's result. Example: this holds [a]
        // and f returns [b], so the result holds [a, b]. f runs only when the value is present.
        return f.apply(a).prependErrors(errors);
      }
    }, new Function<List<String>, Validation<B>>() {
      public Validation<B> apply(final List<String> a) {
        return invalidWithErrors(a);
      }
    });
  }

  /**
   * Maps the value to a Maybe, keeping the existing errors.
   */
  public <B> Validation<B> mapValidation(final Function<A, Maybe<B>> f) {
    return fold(new BinaryFunction<List<String>, A, Validation<B>>() {
      public Validation<B> apply(final List<String> errors, final A a) {
        // If f returns an empty Maybe, the existing errors are still kept.
        return validWithErrors(f.apply(a), errors);
      }
    }, new Function<List<String>, Validation<B>>() {
      public Validation<B> apply(final List<String> a) {
        return invalidWithErrors(a);
      }
    });
  }

  /**
   * Prepends a given list of error messages.
   *
   * @param ers A given list of error messages to prepend onto the existing list of error messages.
   * @return Returns a copy of itself with the previous list of error messages prepended by a given list.
   */
  private Validation<A> prependErrors(final List<String> ers) {
    return wrap(v.prependErrors(ers));
  }

  /**
   * Add a list of error messages.
   *
   * @param ers A given list of error messages to add to the existing list of error messages.
   * @return Returns a copy of itself with the given list of error messages appended to the existing list.
   */
  public Validation<A> addErrors(final List<String> ers) {
    return wrap(v.addErrors(ers));
  }

/**
   * Add an error message.
   *
   * @param e A given error message to add to the existing list of error messages.
   * @return Returns a copy of itself with a given error message appended to the existing list.
   */
  public Validation<A> addError(final String e) {
    final List<String> noErrs = Collections.emptyList();
    final List<String> err = Collections.singletonList(e);
    return addErrors(getValue().choose(noErrs, err));
  }

  private static <A> Validation<A> wrap(final ValueWithErrors<Maybe<A>> a) {
    return new Validation<A>(a);
  }

  /**
   * Lift a Maybe into a Loptional instance.
   *
   * @param ma    A given Maybe to lift to Loptional.
   * @return A Loptional.
   */
  public static <A> Validation<A> valid(final Maybe<A> ma) {
    return wrap(ValueWithErrors.of(ma));
  }

  public static <A> Validation<A> validWithError(final Maybe<A> ma, final String error) {
    return wrap(ValueWithErrors.ofWithError(ma, error));
  }

  public static <A> Validation<A> validWithErrors(final Maybe<A> ma, final List<String> errors) {
    return wrap(ValueWithErrors.ofWithErrors(ma, errors));
  }

  public static <A> Validation<A> fromResult(final ValueWithErrors<A> result) {
    return wrap(result.wrapValue(Maybe.<A>emptyValue()));
  }

  /**
   * @return A Loptional of an absent value.
   */
  public static <T> Validation<T> empty() {
    return wrap(ValueWithErrors.of(Maybe.<T>nothing()));
  }

  /**
   * @return a loptional of a unit
   */
  public static Validation<ActionResult> unit() {
    return Validation.of(ActionResult.UNIT);
  }

  /**
   * @return An Validation of unit with an error message
   */
  public static Validation<ActionResult> unitWithError(final String error) {
    return Validation.of(ActionResult.UNIT, error);
  }


  /**
   * Creates a Validation with an empty value and the given error message.
   *
   * @param error Error message causing the empty value.
   * @return A Validation with an empty value and the given error message.
   */
  public static <T> Validation<T> invalid(final String error) {
    return validWithError(Maybe.<T>nothing(), error);
  }

  /**
   * Creates a Validation with an empty value and the given error messages.
   *
   * @param errors Error messages causing the empty value.
   * @return A Validation with an empty value and the given error messages.
   */
  public static <T> Validation<T> invalidWithErrors(final List<String> errors) {
    return validWithErrors(Maybe.<T>nothing(), errors);
  }

  /**
   * Lift a value into a Loptional instance.
   *
   * @param a A given value to lift to Loptional.
   * @return A Loptional.
   */
  public static <T> Validation<T> of(final T a) {
    return wrap(ValueWithErrors.of(Maybe.just(a)));
  }

  public static <T> Validation<T> of(final T a, final String error) {
    return validWithError(Maybe.just(a), error);
  }

  public static <T> Validation<T> of(final T a, final List<String> error) {
    return validWithErrors(Maybe.just(a), error);
  }


  /**
   * Creates an empty Validation with the given throwable as an error.
   *
   * @param t Throwable causing the empty value.
   * @return An empty Validation with the given throwable as an error.
   */
  public static <T> Validation<T> fromThrowable(final Throwable t) {
    // The whole stack trace becomes the single error text.
    final String err = Exceptions.stackTraceOf(t);
    return validWithError(Maybe.<T>nothing(), err);
  }

  /**
   * Lift a (potentially null) value into a Validation instance.
   *
   * @param a A given value to lift to Validation.
   * @return An Validation.
   */
  public static <T> Validation<T> lift(final T a) {
    return wrap(ValueWithErrors.of(Maybe.ofNullable(a)));
  }

  /**
   * Lift a (potentially null) value into a Validation instance with an error message.
   *
   * @param a A given value to lift to Validation.
   * @return An Validation with the given value and error message.
   */
  public static <T> Validation<T> liftWithError(final T a, final String error) {
    return lift(a).addMessage(error);
  }

  /**
   * Adds an error message to an empty Validation.
   *
   * @param error An error message to add.
   * @return An empty Validation with the given error message.
   */
  public Validation<A> addMessage(final String error) {
    final List<String> errors = Collections.singletonList(error);
    return withErrors(Collections.<String>emptyList(), errors);
  }

  /**
   * Prepends an error produced by the given function from the value, if the value is present.
   *
   * @param errorFn A function that produces an error from the value.
   * @return An Validation with the produced error prepended.
   */
  public Validation<A> addErrorFrom(final Function<A, String> errorFn) {
    final List<String> noErrs = Collections.emptyList();
    // Only a present value produces an error, and it is placed before the existing errors. An
    // absent value adds nothing.
    return prependErrors(getValue().mapOrElse(FunctionFactory.compose(Lists.toSingletonList(), errorFn), Suppliers.constant(noErrs)));
  }

  private Validation<A> withErrors(final List<String> ifAbsent, final List<String> ifPresent) {
    return prependErrors(getValue().choose(ifAbsent, ifPresent));
  }

  public Validation<A> withErrorPair(final String absentError, final String presentError) {
    return withErrors(Collections.singletonList(absentError), Collections.singletonList(presentError));
  }

  /**
   * Lifts a Maybe and gives it to the given function producing a Validation.
   *
   * @param f  A given function that creates a Validation from a Maybe.
   * @param ma A Maybe to give to the function.
   * @return A Validation as a result of the applied Maybe to the given function.
   */
  public static <A, B> Validation<B> flatMapFrom(final Function<A, Validation<B>> f, final Maybe<A> ma) {
    // The Maybe starts without errors, so the result holds only what f produces.
    return wrap(ValueWithErrors.of(ma)).flatMap(f);
  }

  /**
   * Lift a Maybe into a Validation instance with an error message.
   *
   * @param ma      A given value to lift to Validation.
   * @param message An error message if absent.
   * @return An Validation with the given value and error message.
   */
  public static <T> Validation<T> withMessage(final Maybe<T> ma, final String message) {
    return wrap(ValueWithErrors.of(ma)).addMessage(message);
  }

  /**
   * Trivially short / convenience function.
   * @return Returns true iff underlying Maybe is Absent.
   */
  public boolean isInvalid() {
    return getValue().isAbsent();
  }

  /**
   * @return Return true iff underlying Maybe is Nothing.
   */
  public boolean isEmptyValue() {
    return getValue().isNothing();
  }


  /**
   * Returns the underlying Maybe orElse the given Supplier.
   *
   * @param s A given Supplier to return orElse the underlying Maybe.
   * @return The underlying Maybe orElse the given Supplier.
   */
  public A orElse(final Supplier<A> s) {
    return getValue().orElse(s);
  }


  /**
   * Return the underlying value or the given value, if absent.
   */
  public A getOrDefault(final A x) {
    return orElse(Suppliers.constant(x));
  }

  /**
   * Filter this option based on a given predicate.
   *
   * @param p A given predicate to filter by.
   * @return A filtered Option.
   */
  public Validation<A> filterWith(final Function<A, ValueWithErrors<Boolean>> p) {
    return flatMap(new Function<A, Validation<A>>() {
      public Validation<A> apply(final A a) {
        final ValueWithErrors<Boolean> booleanValidation = p.apply(a);
        // The predicate's errors are kept even when it rejects the value, and a rejected value
        // becomes nothing. flatMap then puts this validation's errors in front.
        return validWithErrors(booleanValidation.getValue() ? getValue() : Maybe.<A>nothing(), booleanValidation.getErrors());
      }
    });
  }

  /**
   * Filter this validation based on a given predicate.
   *
   * @param p A given predicate to filter by.
   * @return A filtered Validation.
   */
  public Validation<A> filter(final Function<A, Boolean> p) {
    return flatMap(new Function<A, Validation<A>>() {
      public Validation<A> apply(final A a) {
        // The filtered value is wrapped without errors, and flatMap puts the existing errors back
        // in front.
        return valid(getValue().filter(p));
      }
    });
  }


  @Override
  public boolean equals(final Object o) {
    //noinspection unchecked
    return o instanceof Validation && new Validation.LoptionalEqualizer(Equalizers.defaultEqualizer()).isEqual(this, (Validation<A>) o);
  }


  //
  //
  //   TYPE CLASS INSTANCES
  //
  //


  private static class LoptionalEqualizer<A> implements Equalizer<Validation<A>> {

    private final Equalizer<A> e;

    private LoptionalEqualizer(final Equalizer<A> e) {
      this.e = e;
    }

    public boolean isEqual(final Validation<A> o1, final Validation<A> o2) {
      if (o1.getValue().isAbsent() || o2.getValue().isAbsent()) {
        return o1.getValue().isAbsent() && o2.getValue().isAbsent();
      }
      return o1.v.forAll(new Function<Maybe<A>, Boolean>() {
        public Boolean apply(final Maybe<A> o) {
          return o.forAll(new Function<A, Boolean>() {
            public Boolean apply(final A a) {
              return Equalizers.isEqual(e, a, o2.v.getValue().orNull());
            }
          });
        }
      });
    }
  }


  //
  //
  //   ZIP
  //
  //

  public static <A, B, C> Validation<C> zipWith(final Validation<A> oa, final Validation<B> ob, final BinaryFunction<A, B, C> f) {
    // When oa is missing, ob is never consulted and its errors are dropped. Otherwise oa's errors
    // come before ob's.
    return oa.flatMap(new Function<A, Validation<C>>() {
      public Validation<C> apply(final A a) {
        return ob.map(new Function<B, C>() {
          public C apply(final B b) {
            return f.apply(a, b);
          }
        });
      }
    });
  }

  public static <A, B, C, D> Validation<D> zipWith3(final Validation<A> oa, final Validation<B> ob, final Validation<C> oc, final TernaryFunction<A, B, C, D> f) {
    // Same order and short-circuit as zipWith: the first missing input stops evaluation, and later
    // inputs add no errors.
    return oa.flatMap(new Function<A, Validation<D>>() {
      public Validation<D> apply(final A a) {
        return ob.flatMap(new Function<B, Validation<D>>() {
          public Validation<D> apply(final B b) {
            return oc.map(new Function<C, D>() {
              public D apply(final C c) {
                return f.apply(a, b, c);
              }
            });
          }
        });
      }
    });
  }

  // --- Iterable

  public Iterator<A> iterator() {
    return getValue().iterator();
  }

  /**
   * @return A string representation of this object.
   */
  @Override
  public String toString() {
    return "Loptional{" + v + '}';
  }


  /**
   * Creates a tuple from the given Loptional with itself.
   *
   * @param o A Validation to create a tuple with.
   * @return A tuple of this Loptional and the given Loptional.
   */
  public <B> Validation<Pair<A, B>> pair(final Validation<B> o) {
    // This is built on zipWith, so a missing side gives a missing pair and this side's errors come
    // first.
    return zipWith(this, o, Pair.<A, B>p2_Pair());
  }

    /**
     * Traverses a list of optionals accumulating errors along the way.
     *
     * @param o List of optional.
     * @return A loption of a list after traversing. Absent value only if any of the given optional values are absent.
     */
    public static <T> Validation<List<T>> sequence(final List<Validation<T>> o) {
      // Errors from every element are gathered before any value is checked, so an early return on
      // a missing value still carries them all. Example: errors [e1], [e2], [e3] with the second
      // value missing give a missing list holding [e1, e2, e3].
      List<String> errors = new LinkedList<String>();

      for(Validation<T> a : o) {
        errors.addAll(a.v.getErrors());
      }

      List<T> list = new LinkedList<T>();
      for(Validation<T> a : o) {
        // The first missing value ends the walk, and values after it are never read.
        if(a.getValue().isNothing()) {
          return validWithErrors(Maybe.<List<T>>nothing(), errors);
        }
        list.add(a.getValue().get());
      }

      return of(list, errors);
    }


  /**
   * Applies the given mapping function to each element of the validation's list.
   *
   * @param v A validation of a list to transform.
   * @param f A mapping function applied to each element in the list.
   * @return A validation of the mapped list.
   */
  public static <A, B> Validation<List<B>> mapEach(final Validation<List<A>> v, final Function<A, B> f) {
    return v.map(new Function<List<A>, List<B>>() {
      public List<B> apply(final List<A> lists) {
        // f runs on every element only when the list is present, and the errors pass through
        // unchanged.
        return CollectionUtil.map(f, lists);
      }
    });
  }

}

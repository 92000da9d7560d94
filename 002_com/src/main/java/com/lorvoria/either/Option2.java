/*
 * Models an optional value with four variants: Some holds a fixed value, LazySome asks a Supplier
 * each time its value is read, None holds nothing, and Failure is a None that also carries a
 * Throwable. The abstract operations are implemented twice, once in SomeBase on top of getValue
 * and once in None, and the final methods and static factories route to those. flatMap wraps the
 * mapper's result in some, so it acts as a map; bind is the method that chains functions returning
 * Option2. none() always returns the single NONE_VALUE instance.
 */
package com.lorvoria.either;

import com.lorvoria.equality.Equivalence;
import com.lorvoria.equality.Equivalences;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;
import com.lorvoria.functional.fn.ThrowingConsumer;
import com.lorvoria.fp.function.ThrowingFunction;
import com.lorvoria.functional.function.ThrowingSupplier;
import com.lorvoria.functional.Actions;
import com.lorvoria.iter.Iterators;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class Option2<T> implements Iterable<T> {

    /**
     * Private, so the only variants are the nested classes below.
     */
    private Option2() {
    }

    /**
     * Goes through flatMap, which wraps f's result in some: with f = x -> x * 10, some(2) gives
     * some(20) and none stays none.
     */
    public static <A, B> Function<Option2<A>, Option2<B>> lift(final Function<A, B> f) {
        return new Function<Option2<A>, Option2<B>>() {
            public Option2<B> apply(Option2<A> input) {
                return input.flatMap(f);
            }
        };
    }

    public static <A, B> Function<Option2<A>, B> defaultingGetter(final Function<A, B> mapper, final B defaultValue) {
        return new OptionMapOrDefault<A, B>(mapper, defaultValue);
    }

    /**
     * The action runs only for a some; for a none nothing happens.
     */
    public static <A> Consumer<Option2<A>> ifSomeAction(final Function<A, Unit> action) {
        return new Consumer<Option2<A>>() {
            public void perform(Option2<A> option) {
                option.runSome(action);
            }
        };
    }

    /**
     * The predicate is always evaluated: with an even test, 4 gives some(4) and 3 gives none.
     */
    public static <T> Function<T, Option2<T>> filterFunction(final Function<T, Boolean> predicate) {
        return new Function<T, Option2<T>>() {
            public Option2<T> apply(T value) {
                return ofConditional(value, predicate.apply(value));
            }
        };
    }

    /**
     * Implementations wrap whatever the mapper returns in some, null included, so a some never
     * maps to none here.
     */
    public abstract <B> Option2<B> flatMap(Function<T, B> mapper);

    public abstract <B, C extends Throwable> Option2<B> mapThrowing(ThrowingFunction<T, B, C> mapper) throws C;

    public abstract <B> B choose(B whenSome, B whenNone);

    public abstract <B> B mapOr(Function<T, B> mapper, B whenNone);

    public abstract <B> B fold(Function<T, B> whenSome, Function<Unit, B> whenNone);

    public abstract <B, C extends Throwable> B foldOrChecked(ThrowingFunction<T, B, C> whenSome, B whenNone) throws C;

    public abstract <B, C extends Throwable> B foldOrElseChecked(ThrowingFunction<T, B, C> whenSome, ThrowingSupplier<B, C> whenNone) throws C;

    /**
     * Unlike flatMap, the Option2 the mapper returns is passed on as it is, so a none from the
     * mapper stays none.
     */
    public abstract <B> Option2<B> bind(Function<T, Option2<B>> mapper);

    public abstract T orValue(T whenNone);

    public abstract T orSupplied(Supplier<T> noneSupplier);

    public abstract T getOrNull();

    /**
     * For a none the supplier decides: it may return a substitute value or throw its C.
     */
    public abstract <C extends Exception> T getOrThrow(ThrowingSupplier<T, C> whenNone) throws C;

    public abstract Option2<T> orElseOption(Supplier<Option2<T>> noneSupplier);

    public abstract <X extends Exception> T orThrowing(X whenNone) throws X;

    public abstract T getOrFail(String errorMessage);

    public abstract List<T> toList();

    public abstract boolean isSome();

    public final boolean isNone() {
        return !isSome();
    }

    /**
     * mapOr with false as the none result: some(3) tested with x > 2 is true, and none is false.
     */
    public final boolean exists(final Function<T, Boolean> mapper) {
        return mapOr(mapper, false);
    }

    /**
     * A none is true for any predicate, because mapOr returns true without calling it.
     */
    public final boolean forall(final Function<T, Boolean> mapper) {
        return mapOr(mapper, true);
    }

    public final Option2<T> filter(final Function<T, Boolean> p) {
        // Goes through bind, so a none returns none without calling p. For a some, OptionFilter
        // returns this very option when p holds, so a LazySome stays lazy.
        return bind(new OptionFilter<T>(this, p));
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(final Object obj) {
        // Compares through OptionEquality with strict value equality, so any two nones are equal,
        // a Failure included.
        return obj instanceof Option2 && optionEquality(Equivalences.<T>strict()).areEqual(this, (Option2<T>) obj);
    }

    public static <T> Equivalence<Option2<T>> optionEquality(final Equivalence<T> valueEquality) {
        return new OptionEquality<T>(valueEquality);
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals for every variant, including a LazySome
        // whose value can change between reads.
        return 42;
    }

    public static <T> Option2<T> ofConditional(final T value, final boolean condition) {
        return condition ? Option2.some(value) : Option2.<T>none();
    }

    public static <T> Option2<T> lazyIf(final Supplier<T> supplier, final boolean condition) {
        // The supplier is not called here; when the condition is false it is never called.
        return condition ? new LazySome<T>(supplier) : Option2.<T>none();
    }

    public static <T> Option2<T> ofNullable(final T value) {
        return ofConditional(value, value != null);
    }

    @SuppressWarnings("unchecked")
    // Other names the callers use for the factories here.

    public final <B> Option2<B> map(final Function<T, B> mapper) {
        // map and mapTo both delegate to flatMap, so they wrap the mapper's result in some.
        return flatMap(mapper);
    }

    public final <B> Option2<B> mapTo(final Function<T, B> mapper) {
        return flatMap(mapper);
    }

    public final T getOrElse(final T whenNone) {
        return orValue(whenNone);
    }

    public final T option(final T whenNone) {
        return orValue(whenNone);
    }

    public final void ifPresentOrElse(final Function<T, Unit> whenSome, final Function<Unit, Unit> whenNone) {
        // Runs one branch through fold and discards its Unit result.
        runOrElse(whenSome, whenNone);
    }

    public final <B> B mapOrElse(final Function<T, B> whenSome, final Function<Unit, B> whenNone) {
        return fold(whenSome, whenNone);
    }

    public final <B> B foldOrSupplied(final Function<T, B> whenSome, final Function<Unit, B> whenNone) {
        return fold(whenSome, whenNone);
    }

    public static <T> Option2<T> fromNullable(final T value) {
        return ofNullable(value);
    }

    public static <T> Option2<T> fromNull(final T value) {
        return ofNullable(value);
    }

    public static <T> Option2<T> someIf(final T value, final boolean condition) {
        return ofConditional(value, condition);
    }

    public static <T> Function<T, Option2<T>> someF() {
        return someFunction();
    }

    public static <T> Option2<T> none() {
        // Every call returns the same NONE_VALUE object; the cast holds for any T because None
        // stores no value.
        return (Option2<T>) NONE_VALUE;
    }

    public static <T> Option2<T> failure(final Throwable throwable){
        // Builds a Failure, which answers as a none to every call except someOrDie.
        return new Failure<T>(throwable);
    }

    public static <T> Option2<T> some(final T value) {
        // Does not check for null: some(null) is a some, while ofNullable(null) gives none.
        return new Some<T>(value);
    }

    public static <T> Function<T, Option2<T>> someFunction() {
        return new Function<T, Option2<T>>() {
            public Option2<T> apply(T value) {
                return some(value);
            }
        };
    }

    public static <A, T> Function<A, Option2<T>> constantNoneFunction() {
        return new NoneFunction<A, T>();
    }

    public static <T> Supplier<Option2<T>> noneSupplier() {
        return new Supplier<Option2<T>>() {
            public Option2<T> get() {
                return none();
            }
        };
    }

    public static <A, Y> Function<A, Option2<Y>> constantNoneFunctionTyped() {
        return new NoneFunction<A, Y>();
    }

    public T someOrDie() {
        // Can be overridden: a some returns its value through getOrFail, a plain none throws a
        // RuntimeException with this message, and Failure throws its own.
        return getOrFail("someOrDie called on none");
    }

    public final void runBoth(final Function<Unit, Unit> whenSome, final Function<Unit, Unit> whenNone) {
        // choose picks one of the two functions, which is then applied to Unit.INSTANCE; neither
        // branch sees the value.
        choose(whenSome, whenNone).apply(Unit.INSTANCE);
    }

    public final void runOrElse(final Function<T, Unit> whenSome, final Function<Unit, Unit> whenNone) {
        fold(whenSome, whenNone);
    }

    public final void runSome(final Function<T, Unit> whenSome) {
        fold(whenSome, Actions.NO_OP);
    }

    public final void ifNone(final Task whenNone) {
        // The some branch is Actions.NO_OP, so only a none runs the task.
        runBoth(Actions.NO_OP, whenNone);
    }

    public final <C extends Throwable> void forEachChecked(final ThrowingConsumer<T, C> effectfulComputation) throws C {
        // For a none the no-op supplier runs instead, so the consumer is called only for a some,
        // and any C it throws propagates.
        foldOrElseChecked(effectfulComputation, Actions.<C>noOpThrowing());
    }


    public static <A, B, C> C zipOr(Option2<A> first, Option2<B> second, BiFunction<A, B, C> f, C defaultValue) {
        // Applies f only when both are some, and otherwise returns the default. With addition and
        // a default of 0, some(2) and some(3) give 5, while some(2) and none give 0.
        return first.isSome() && second.isSome() ? f.apply(first.someOrDie(), second.someOrDie()) : defaultValue;
    }

    public static <A, B, C> Option2<C> zipWith(Option2<A> first, Option2<B> second, BiFunction<A, B, C> zipFunction) {
        return first.isSome() && second.isSome() ? Option2.some(zipFunction.apply(first.someOrDie(), second.someOrDie())) : Option2.<C>none();
    }

    public final <B> Option2<Pair<T, B>> zip(Option2<B> other) {
        // some(1).zip(some("a")) gives some((1,a)); a none on either side gives none.
        return zipWith(this, other, new PairFactory<T, B>());
    }

    /**
     * Every method reads the value only through getValue, so Some and LazySome share all their
     * behaviour.
     */
    static abstract class SomeBase<T> extends Option2<T> {
        private SomeBase() {
        }

        @Override
        public final <B> Option2<B> flatMap(final Function<T, B> mapper) {
            // A null mapper result still yields some(null).
            return some(mapper.apply(getValue()));
        }

        @Override
        public final <B, C extends Throwable> Option2<B> mapThrowing(final ThrowingFunction<T, B, C> mapper) throws C{
            return some(mapper.apply(getValue()));
        }

        @Override
        public final <B> B choose(final B whenSome, final B whenNone) {
            return whenSome;
        }

        @Override
        public final <B> B mapOr(final Function<T, B> mapper, final B whenNone) {
            return mapper.apply(getValue());
        }

        @Override
        public final <B> B fold(final Function<T, B> whenSome, final Function<Unit, B> whenNone) {
            return whenSome.apply(getValue());
        }

        @Override
        public final <B, C extends Throwable> B foldOrElseChecked(final ThrowingFunction<T, B, C> whenSome, final ThrowingSupplier<B, C> whenNone) throws C {
            return whenSome.apply(getValue());
        }

        @Override
        public final <B, C extends Throwable> B foldOrChecked(final ThrowingFunction<T, B, C> whenSome, final B whenNone) throws C {
            return whenSome.apply(getValue());
        }

        @Override
        public final <B> Option2<B> bind(final Function<T, Option2<B>> mapper) {
            return mapper.apply(getValue());
        }

        @Override
        public final T orValue(final T whenNone) {
            return getValue();
        }

        @Override
        public final T orSupplied(final Supplier<T> noneSupplier) {
            return getValue();
        }

        @Override
        public final Option2<T> orElseOption(final Supplier<Option2<T>> noneSupplier) {
            // Returns this option without calling the supplier.
            return this;
        }

        @Override
        public final <C extends Exception> T getOrThrow(final ThrowingSupplier<T, C> whenNone) throws C {
            return getValue();
        }

        @Override
        public final boolean isSome() {
            return true;
        }

        @Override
        public final T getOrFail(final String message) {
            return getValue();
        }

        @Override
        public final <X extends Exception> T orThrowing(final X whenNone) throws X {
            return getValue();
        }

        @Override
        public String toString() {
            return "Optional.some(" + getValue() + ')';
        }

        public Iterator<T> iterator() {
            return Iterators.singleton(getValue());
        }

        @Override
        public final T getOrNull() {
            return getValue();
        }

        @Override
        public final List<T> toList() {
            // Collections.singletonList is immutable; for a LazySome it holds the value read
            // during this call.
            return Collections.singletonList(getValue());
        }

        protected abstract T getValue();

    }

    /**
     * Not final so that Failure can extend it; most methods are final, but someOrDie is not.
     */
    static class None<T> extends Option2<T> {

        private None() {
        }

        @Override
        public final <B> Option2<B> flatMap(final Function<T, B> mapper) {
            return none();
        }

        @Override
        public final <B, C extends Throwable> Option2<B> mapThrowing(final ThrowingFunction<T, B, C> mapper) throws C{
            return none();
        }

        @Override
        public final <B> B choose(final B whenSome, final B whenNone) {
            return whenNone;
        }

        @Override
        public final <B> B mapOr(final Function<T, B> mapper, final B whenNone) {
            return whenNone;
        }

        @Override
        public final <B> B fold(final Function<T, B> whenSome, final Function<Unit, B> whenNone) {
            // The none branch gets Unit.INSTANCE in place of a value.
            return whenNone.apply(Unit.INSTANCE);
        }

        @Override
        public final <B, C extends Throwable> B foldOrElseChecked(final ThrowingFunction<T, B, C> whenSome, final ThrowingSupplier<B, C> whenNone) throws C {
            return whenNone.get();
        }

        @Override
        public final <B, C extends Throwable> B foldOrChecked(final ThrowingFunction<T, B, C> whenSome, final B whenNone) throws C {
            return whenNone;
        }

        @Override
        public final <B> Option2<B> bind(final Function<T, Option2<B>> mapper) {
            return none();
        }

        @Override
        public final T orValue(final T whenNone) {
            return whenNone;
        }

        @Override
        public final T orSupplied(final Supplier<T> noneSupplier) {
            return noneSupplier.get();
        }

        @Override
        public final T getOrNull() {
            return null;
        }

        @Override
        public final Option2<T> orElseOption(final Supplier<Option2<T>> noneSupplier) {
            return noneSupplier.get();
        }

        @Override
        public final <C extends Exception> T getOrThrow(final ThrowingSupplier<T, C> whenNone) throws C {
            return whenNone.get();
        }

        @Override
        public final boolean isSome() {
            return false;
        }

        @Override
        public final T getOrFail(final String message) {
            throw new RuntimeException(message);
        }

        @Override
        public final List<T> toList() {
            return Collections.emptyList();
        }

        @Override
        public final <X extends Exception> T orThrowing(final X whenNone) throws X {
            // Throws the given instance, so its stack trace is the one recorded where that object
            // was created.
            throw whenNone;
        }

        @Override
        public String toString() {
            return "Optional.none()";
        }

        public Iterator<T> iterator() {
            return Iterators.empty();
        }

    }

    static final class Some<T> extends SomeBase<T> {

        private final T value;

        public Some(T value) {
            this.value = value;
        }

        @Override
        protected final T getValue() {
            return value;
        }
    }




    // A none that rethrows the stored error from someOrDie
    static final class Failure<T> extends None<T> {
        private final Throwable error;

        public Failure(Throwable error) {
            super();
            this.error = error;
        }

        @Override
        public final T someOrDie() {
            // The stored error becomes the cause of a new RuntimeException.
            throw new RuntimeException(error);
        }

    }

    // A some whose value is taken from the supplier on every access
    static final class LazySome<T> extends SomeBase<T> {

        private final Supplier<T> supplier;

        public LazySome(Supplier<T> supplier) {
            this.supplier = supplier;
        }

        @Override
        protected final T getValue() {
            // One supplier call per read: calling getOrNull twice calls it twice, while isSome
            // does not call it at all.
            return supplier.get();
        }
    }
    /**
     * Must stay above NONE, because static fields are initialised in textual order and NONE reads
     * this one.
     */
    private static final None<?> NONE_VALUE = new None<Object>();

    /**
     * The same NONE_VALUE object, typed as an Option2 of String.
     */
    public static final Option2<String> NONE = (Option2<String>)NONE_VALUE;
}

/*
 * Each value is built by left, middle or right as an anonymous subclass, and every operation goes
 * through fold, which calls only the function for the filled slot. equals, hashCode and toString
 * are all written with fold. Hashing mixes in the slot number, equality folds both values so that
 * only values in matching slots are compared, and toString labels the slot a, b or c.
 */
package com.lorvoria.either;

import com.lorvoria.h.combinators.Partials;
import com.lorvoria.equality.Equivalence;
import com.lorvoria.equality.Equivalences;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.Predicates;

/**
 * A value that is either an A, a B or a C
 *
 */
public abstract class Either3<A, B, C> {
    /**
     * Private, so the three factory methods are the only way to build a value.
     */
    private Either3() {
    }

    public abstract <T> T fold(Function<A, T> onA, Function<B, T> onB, Function<C, T> onC);

    public static <A, B, C> Either3<A, B, C> left(final A a) {
        return new Either3<A, B, C>() {
            public final <T> T fold(final Function<A, T> onA, final Function<B, T> onB, final Function<C, T> onC) {
                return onA.apply(a);
            }
        };
    }

    public static <A, B, C> Either3<A, B, C> middle(final B b) {
        return new Either3<A, B, C>() {
            public final <T> T fold(final Function<A, T> onA, final Function<B, T> onB, final Function<C, T> onC) {
                return onB.apply(b);
            }
        };
    }

    public static <A, B, C> Either3<A, B, C> right(final C c) {
        return new Either3<A, B, C>() {
            public final <T> T fold(final Function<A, T> onA, final Function<B, T> onB, final Function<C, T> onC) {
                return onC.apply(c);
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Either3 && equalTo((Either3<A, B, C>)obj);
    }

    @Override
    public int hashCode() {
        // Mixes the slot number into the hash: left(5) gives 31*1+5 = 36 and middle(5) gives
        // 31*2+5 = 67, so equal values in different slots usually hash differently.
        return fold(hashed(1), hashed(2), hashed(3));
    }

    private static <Z> Function<Z, Integer> hashed(final int position) {
        return new Function<Z, Integer>() {public Integer apply(final Z a) {
            // A null value counts as 0.
            return 31 * position + (a == null ? 0 : a.hashCode());
        }};
    }

    public final Boolean equalTo(final Either3<A, B, C> other) {
        final Equivalence<A> eqA = Equivalences.strict();
        final Equivalence<B> eqB = Equivalences.strict();
        final Equivalence<C> eqC = Equivalences.strict();
        // The outer fold picks this value's slot, and the inner fold on other returns false for
        // the two other slots, so left(1) against middle(1) is false. Only matching slots are
        // compared with the strict equivalence.
        return fold(new Function<A, Boolean>() {public Boolean apply(final A a) {
            return other.fold(Partials.bindCurried(eqA, a), Predicates.alwaysFalse(), Predicates.alwaysFalse());
        }}, new Function<B, Boolean>() {public Boolean apply(final B b) {
            return other.fold(Predicates.alwaysFalse(), Partials.bindCurried(eqB, b), Predicates.alwaysFalse());
        }}, new Function<C, Boolean>() {public Boolean apply(final C c) {
            return other.fold(Predicates.alwaysFalse(), Predicates.alwaysFalse(), Partials.bindCurried(eqC, c));
        }});
    }

    @Override public String toString() {
        // Produces Either3.a(x), Either3.b(x) or Either3.c(x); string concatenation prints a null
        // value as null.
        return fold(labelled("a"), labelled("b"), labelled("c"));
    }

    private static <Z> Function<Z, String> labelled(final String l) {
        return new Function<Z, String>() {public String apply(final Z a) {
            return "Either3." + l + '(' + a + ')';
        }};
    }

}

/*
 * Equivalence on Pair that compares the first components with one equivalence and the second
 * components with another, checking the second only when the first match.
 */
package com.lorvoria.either;

import com.lorvoria.equality.Equivalence;

final class PairEquality<A, B> extends Equivalence<Pair<A, B>> {
    private Equivalence<A> firstEquality;
    private Equivalence<B> secondEquality;

    PairEquality(Equivalence<A> firstEquality, Equivalence<B> secondEquality) {
        this.firstEquality = firstEquality;
        this.secondEquality = secondEquality;
    }

    public boolean areEqual(final Pair<A, B> a, final Pair<A, B> b) {
        return firstEquality.areEqual(a.first, b.first) &&
                secondEquality.areEqual(a.second, b.second);
    }
}

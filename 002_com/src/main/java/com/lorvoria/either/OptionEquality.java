/*
 * Equivalence on Option2 values: a none matches only a none, and two somes match when the given
 * value equivalence accepts their contents.
 */
package com.lorvoria.either;

import com.lorvoria.equality.Equivalence;

final class OptionEquality<T> extends Equivalence<Option2<T>> {
    private Equivalence<T> valueEquality;

    OptionEquality(Equivalence<T> valueEquality) {
        this.valueEquality = valueEquality;
    }

    public boolean areEqual(final Option2<T> a, final Option2<T> b) {
        return a.isNone() ?
                b.isNone() :
                b.isSome() && valueEquality.areEqual(a.someOrDie(), b.someOrDie());
    }
}

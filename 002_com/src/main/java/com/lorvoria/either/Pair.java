/*
 * Immutable two-field tuple with public final fields, value-based equals and hashCode, and
 * Functions that read either field.
 */
package com.lorvoria.either;

import com.lorvoria.editlive.util.core.NullSafeEquals;
import com.lorvoria.functional.function.Function;

public final class Pair<A, B> {

    public final A first;
    public final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Maps only the first component and keeps the second unchanged.
     */
    public final <C> Pair<C, B> map(final Function<A, C> f) {
        return of(f.apply(first), second);
    }

    public static <A, B> Pair<A, B> of(final A first, final B second) {
        return new Pair<A, B>(first, second);
    }


    public static <A, B> Function<Pair<A, B>, A> firstFunction() {
        return new Function<Pair<A, B>, A>() {
            public A apply(Pair<A, B> input) {
                return input.first;
            }
        };
    }

    public static <A, B> Function<Pair<A, B>, B> secondFunction() {
        return new Function<Pair<A, B>, B>() {
            public B apply(Pair<A, B> input) {
                return input.second;
            }
        };
    }

    @Override
    public final boolean equals(final Object obj) {
        // Both components are compared with equals; a null component equals only null.
        return obj instanceof Pair && NullSafeEquals.areEqual(first, ((Pair<?, ?>) obj).first) && NullSafeEquals.areEqual(second, ((Pair<?, ?>) obj).second);
    }

    @Override
    public final int hashCode() {
        // A null component counts as 0: Pair.of(1, 2) hashes to 1*31+2 = 33.
        return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
    }

    @Override
    public final String toString() {
        // Prints (first,second) with no space; String.valueOf shows a null component as null.
        return '(' + String.valueOf(first) + ',' + String.valueOf(second) + ')';
    }

    public static <A, B> Pair<A, B> pair(final A first, final B second) {
        return of(first, second);
    }

}

/*
 * Tests a cached key-value pair against one key, treating a null key as equal only to null, and
 * yields the pair's value when the keys match, otherwise none.
 */
package com.lorvoria.memo;

import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Function;

final class KeyMatcher<A,B> implements Function<Pair<A,B>, Option2<B>> {

    private A key;

    KeyMatcher(A key) {
        this.key = key;
    }

    public final Option2<B> apply(Pair<A, B> input) {
        if (input.first == null ? key == null : input.first.equals(key))
            return Option2.some(input.second);
        else
            return Option2.none();
    }
}

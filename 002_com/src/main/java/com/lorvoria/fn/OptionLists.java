/*
 * Pulls values out of Option2 containers: presentList gathers the values the options yield into a
 * new list, and distributePairs pairs each key with each value its option yields.
 */
package com.lorvoria.fn;

import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class OptionLists {

    public static <A> Collection<A> presentValues(Collection<Option2<A>> in) {
        return presentList(in);
    }

    public static <A> List<A> presentList(Collection<Option2<A>> in) {
        final List<A> values = new ArrayList<A>();
        final Consumer<A> c = new Consumer<A>() {
            public final void perform(A a) {
                values.add(a);
            }
        };
        for (Option2<A> opt : in) {
            // The consumer appends each value that runSome passes to it, keeping the input's
            // iteration order.
            opt.runSome(c);
        }
        return values;
    }

    public static <A, B> List<Pair<A, B>> distributePairs(List<Pair<A, Option2<B>>> groups) {
        List<Pair<A, B>> results = new ArrayList<Pair<A, B>>();
        for (Pair<A, Option2<B>> pair : groups) {
            // The option is iterated like a collection, so a pair whose option yields no value
            // adds no result.
            for (B someValue : pair.second) {
                results.add(Pair.of(pair.first, someValue));
            }
        }

        return results;
    }
}

package com.lorvoria.fn.collections;

import java.util.Iterator;
import java.util.List;

import com.lorvoria.fn.Lists;
import com.lorvoria.fp.func.BiConsumer;
import com.lorvoria.functional.function.Function;

/**
 * The list operations of fn.Lists in the forms the toolbar layout calls them.
 */
public final class Sequences {

    private Sequences() {
    }

    public static <A> Function<List<A>, Boolean> everyElement(final Function<A, Boolean> predicate) {
        return Lists.everyElement(predicate);
    }

    public static <T> List<T> filter(final Function<T, Boolean> predicate, final List<T> list) {
        return Lists.filter(predicate, list);
    }

    public static <A, B> List<B> flatMap(final Function<A, List<B>> function, final List<A> source) {
        return Lists.flatMap(function, source);
    }

    /**
     * Hands the elements at the same places to the consumer, up to the end of the shorter list.
     */
    public static <A, B> void forEachPair(final List<A> as, final List<B> bs, final BiConsumer<A, B> consumer) {
        final Iterator<B> b = bs.iterator();
        for(final Iterator<A> a = as.iterator(); a.hasNext() && b.hasNext();) {
            consumer.accept(a.next(), b.next());
        }
    }
}

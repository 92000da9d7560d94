package com.lorvoria.functional.collection;

import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.Validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Maps collections into new lists; the given collections are not changed.
 */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static <A, B> List<B> map(final Function<A, B> f, final Collection<? extends A> as) {
        final List<B> bs = new ArrayList<B>(as.size());
        for (final A a : as) {
            bs.add(f.apply(a));
        }
        return bs;
    }

    /**
     * Each element gives a list; the lists are joined in order.
     */
    public static <A, B> List<B> flatMap(final Function<A, ? extends Collection<B>> f, final Collection<? extends A> as) {
        final List<B> bs = new ArrayList<B>();
        for (final A a : as) {
            bs.addAll(f.apply(a));
        }
        return bs;
    }

    /**
     * Maps each element to a validation and gathers them: the errors of every element are kept,
     * and the list is missing when any element is.
     */
    public static <A, B> Validation<List<B>> mapAccumulating(final Function<A, Validation<B>> f, final Collection<? extends A> as) {
        return Validation.sequence(map(f, as));
    }
}

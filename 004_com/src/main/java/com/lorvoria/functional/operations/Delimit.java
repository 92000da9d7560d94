package com.lorvoria.functional.operations;

import com.lorvoria.functional.closures.F;
import com.lorvoria.functional.data.Unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Puts a delimiter between each pair of items: [a, b, c] becomes [a, d, b, d, c], each d made
 * fresh by the delimiter function.
 */
public final class Delimit {

    private Delimit() {
    }

    public static <A> List<A> delimit(final F<Unit, ? extends A> delimiter, final Collection<? extends A> items) {
        final List<A> result = new ArrayList<A>();
        for (final Iterator<? extends A> i = items.iterator(); i.hasNext();) {
            result.add(i.next());
            if (i.hasNext()) {
                result.add(delimiter.apply(Unit.unit));
            }
        }
        return result;
    }
}

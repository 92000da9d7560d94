/*
 * Walks a ConsList by following tails from the given node; next returns the current head and moves
 * on, and remove always throws.
 */
package com.lorvoria.either;

import java.util.Iterator;

final class ConsListIterator<A> implements Iterator<A> {
    private ConsList<A> origin;
    private ConsList<A> cursor;

    ConsListIterator(ConsList<A> list) {
        origin = list;
        cursor = origin;
    }

    public final boolean hasNext() {
        return !cursor.isEmpty();
    }

    /**
     * On an exhausted iterator the cursor is the empty list, whose head throws an Error.
     */
    public final A next() {
        final A a = cursor.head();
        cursor = cursor.tail();
        return a;
    }

    public final void remove() {
        throw new UnsupportedOperationException("Remove not supported");
    }
}

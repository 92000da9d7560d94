/*
 * Presents a source iterable as a lazily transformed view: each iterator wraps a fresh source
 * iterator and applies the function to an element only when next is called.
 */
package com.lorvoria.fn;

import com.lorvoria.functional.function.Function;

import java.util.Iterator;

final class MappedIterable<A, B> implements Iterable<B> {

    private Iterable<A> source;
    final Function<A, B> function;

    MappedIterable(Iterable<A> source, Function<A, B> function) {
        this.source = source;
        this.function = function;
    }

    public final Iterator<B> iterator() {
        final Iterator<A> iterator = source.iterator();
        return new Iterator<B>() {
    
            private Iterator<A> delegate = iterator;
    
            public final boolean hasNext() {
                return delegate.hasNext();
            }
    
            public final B next() {
                return function.apply(delegate.next());
            }
    
            // Removal is passed to the source iterator, so it removes from the underlying source
            // if that iterator supports it.
            public final void remove() {
                delegate.remove();
            }
        };
    }
}

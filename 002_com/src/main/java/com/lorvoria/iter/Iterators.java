/*
 * Supplies two fixed-size iterators, a shared empty one and a one-shot iterator over a single
 * item; neither supports remove.
 */
package com.lorvoria.iter;

import java.util.Iterator;

public final class Iterators {
    private static final Iterator<?> EMPTY_ITERATOR = new Iterator<Object>() {
        public final boolean hasNext() {
            return false;
        }

        public final Object next() {
            throw new IllegalStateException("Empty iterator");
        }

        public final void remove() {
            throw new UnsupportedOperationException("Remove not supported");
        }
    };

    /**
     * One shared instance serves every T, since it never yields an element whose type could
     * mismatch.
     */
    public static <T> Iterator<T> empty() {
        // Cast away the compile checked type, because Iterator is immutable
        return (Iterator<T>) EMPTY_ITERATOR;
    }

    public static <T> Iterator<T> singleton(final T item) {
        return new Iterator<T>() {
            private boolean consumed;

            public final boolean hasNext() {
                return !consumed;
            }

            // After the first call hasNext turns false, and any further next call throws
            // IllegalStateException; a null item is returned like any other.
            public final T next() {
                if (consumed) {
                    throw new IllegalStateException("Iterator is empty");
                } else {
                    consumed = true;
                    return item;
                }
            }

            public final void remove() {
                throw new UnsupportedOperationException("Remove not supported");
            }
        };
    }
}

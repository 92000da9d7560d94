/*
 * Builds singly linked lists from two kinds of node: the EMPTY instance and the anonymous nodes
 * made by prependTo, each holding a head and a tail. Most operations are written as foldRight,
 * which recurses through the tails before applying its function. append and filter use that to
 * build a new list front to back with helper BiFunctions, leaving the receiver untouched.
 * Iteration follows tails through ConsListIterator, and equality compares the lists returned by
 * CollectionUtils.toList.
 */
package com.lorvoria.either;

import com.lorvoria.util.CollectionUtils;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.iter.Iterators;

import java.util.Iterator;
import java.util.List;

/**
 * An immutable cons list.
 *
 */
public abstract class ConsList<A> implements Iterable<A> {

    /**
     * Private, so the only subclasses are the empty instance and the nodes built inside this
     * class.
     */
    private ConsList() {
    }

    /**
     * Right fold: for [1,2,3] the result is f(1, f(2, f(3, seed))); each node folds its tail
     * first, so stack depth grows with list length.
     */
    public abstract <B> B foldRight(BiFunction<A, B, B> f, B seed);

    public abstract boolean isEmpty();

    public final ConsList<A> cons(final A a) {
        return prependTo(a, this);
    }

    public abstract A head();

    public abstract ConsList<A> tail();

    public final ConsList<A> append(final ConsList<A> list) {
        // Rebuilds this list's nodes on top of the argument, which is reused as the tail:
        // [1,2].append([3]) starts from [3], then conses 2 and then 1 to give [1,2,3].
        return foldRight(new ConsListAppendFunction<A>(), list);
    }

    public static <A> ConsList<A> singleton(final A a) {
        return prependTo(a, ConsList.<A>empty());
    }

    @SuppressWarnings("unchecked")
    public static <A> ConsList<A> empty() {
        // The cast works for every A because EMPTY holds no element: head and tail throw, and
        // foldRight returns the seed.
        return (ConsList<A>) EMPTY;
    }

    public static <A> ConsList<A> concat(final ConsList<ConsList<A>> listList) {
        // Each inner list is appended to the concatenation of the lists after it, so elements keep
        // their order; an empty outer list gives the empty list.
        return listList.foldRight(new BiFunction<ConsList<A>, ConsList<A>, ConsList<A>>() {
            public ConsList<A> apply(final ConsList<A> a, final ConsList<A> b) {
                return a.append(b);
            }
        }, ConsList.<A>empty());
    }

    public static <A> ConsList<A> of(final A... as) {
        ConsList<A> c = empty();
        // Walks the array backwards so the first argument ends up as the head; of() with no
        // arguments returns the empty list.
        for (int i = as.length - 1; i >= 0; i--)
            c = prependTo(as[i], c);
        return c;
    }

    private static <A> ConsList<A> prependTo(final A head, final ConsList<A> tail) {
        return new ConsList<A>() {
            public <B> B foldRight(final BiFunction<A, B, B> f, final B seed) {
                return f.apply(head, tail.foldRight(f, seed));
            }

            public boolean isEmpty() {
                return false;
            }

            public A head() {
                return head;
            }

            public ConsList<A> tail() {
                return tail;
            }

            public Iterator<A> iterator() {
                return new ConsListIterator<A>(this);
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(final Object obj) {
        // Two lists with equal elements in the same order are equal, whatever nodes they are made
        // of.
        return obj instanceof ConsList
                && CollectionUtils.toList(this).equals(CollectionUtils.toList((ConsList<A>)obj));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        // Elements are separated by commas with no spaces, as in [1,2,3]; the empty list prints
        // [].
        for (final Iterator<A> it = iterator(); it.hasNext();) {
            sb.append(it.next().toString());
            if (it.hasNext())
                sb.append(',');
        }
        sb.append(']');
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Always throws, so a ConsList cannot be used as a key in a hash-based collection.
        throw new UnsupportedOperationException("Hash not supported");
    }

    public final List<A> toList() {
        return CollectionUtils.toList(this);
    }


    public final ConsList<A> filter(final Function<A, Boolean> tester) {
        // Keeps the elements the tester accepts, in their original order, as new nodes.
        return foldRight(new ConsListFilterFunction<A>(tester), ConsList.<A>empty());
    }

    /**
     * The one empty list, returned by empty() for every element type; every list ends in it.
     */
    private static final ConsList<?> EMPTY = new ConsList<Object>() {
        public <B> B foldRight(final BiFunction<Object, B, B> f, final B seed) {
            return seed;
        }

        public boolean isEmpty() {
            return true;
        }

        public Object head() {
            // head and tail of the empty list throw an Error instead of returning null.
            throw new Error("Empty list");
        }

        public ConsList<Object> tail() {
            throw new Error("Empty list");
        }

        public Iterator<Object> iterator() {
            return Iterators.empty();
        }
    };
}

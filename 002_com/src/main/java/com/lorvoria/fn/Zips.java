package com.lorvoria.fn;

import com.lorvoria.either.Pair;
import com.lorvoria.either.Triple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Operations to zip multiple iterables together.
 *
 */
public final class Zips {

    /**
     * Zips iterables until either one is exhausted.  If all of the iterables are the same length then no elements
     * are discarded during zipping.  However, if some of the iterables are longer than others then any elements
     * that appear in the other iterables after the end of the shortest are discarded.
     *
     * @param as First and zipped iterable
     * @param bs Second and zipped iterable
     * @param <A> Generic element type for first argument
     * @param <B> Generic element type for second argument
     * @return A new list of combined pairs where the nth element is the combination of the nth elements of as and bs.
     */
    public static <A,B> List<Pair<A,B>> zip(Iterable<A> as, Iterable<B> bs) {
        List<Pair<A, B>> zipped = new ArrayList<Pair<A, B>>();

        Iterator<A> asIter = as.iterator();
        Iterator<B> bsIter = bs.iterator();
        // hasNext is checked on both before either next(), so no element is consumed past the
        // shorter end. zip([1,2,3],[a,b]) gives [(1,a),(2,b)].
        while(asIter.hasNext() && bsIter.hasNext()) {
            Pair<A,B> pair = Pair.of(asIter.next(), bsIter.next());
            zipped.add(pair);
        }
        return zipped;
    }

    /**
     * Zips triples of iterables together until one is exhausted.
     *
     * @param as First iterable
     * @param bs Second iterable
     * @param cs Third iterable
     * @param <A> Generic element type for first iterable argument
     * @param <B> Generic element type for second iterable argument
     * @param <C> Generic element type for third iterable argument
     * @return A new zipped list of combined triples.
     */
    public static <A,B,C> List<Triple<A,B,C>> zip(Iterable<A> as, Iterable<B> bs, Iterable<C> cs) {
        List<Triple<A, B, C>> zipped = new ArrayList<Triple<A, B, C>>();

        Iterator<A> asIter = as.iterator();
        Iterator<B> bsIter = bs.iterator();
        Iterator<C> csIter = cs.iterator();
        // Stops when any one iterable runs out. Leftover elements of the others are discarded, and
        // an empty input gives an empty list.
        while (asIter.hasNext() && bsIter.hasNext() && csIter.hasNext()) {
            Triple<A,B,C> triple = Triple.of(asIter.next(), bsIter.next(), csIter.next());
            zipped.add(triple);
        }
        return zipped;
    }
}

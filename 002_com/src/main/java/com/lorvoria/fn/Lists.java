package com.lorvoria.fn;

import com.lorvoria.comparison.CompareResult;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.Functions;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.TriFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class contains operations on lists of values.  Some of these operations augment the Java 
 * List API.
 * 
 */
public final class Lists {

    /**
     * Copies into a new list sized for one more element. The input is left untouched.
     */
    public static <T> List<T> append(Collection<T> list, T element) {
        List<T> result = new ArrayList<T>(list.size() + 1);
        result.addAll(list);
        result.add(element);
        return result;
    }

    /**
     * Filters a list of elements using a predicate function.  It applies the function to each element
     * of the list, and returns a new list rather than acting destructively on the source list.
     * 
     * @param predicate The predicate used to filter the list
     * @param list The list to filter
     * @param <T> List element generic type for predicate
     * @return A new list with only those elements that satisfy the predicate
     */
    public static <T> List<T> filter(Function<T, Boolean>  predicate, List<T> list) {
        List<T> result = new ArrayList<T>();
        for (T element : list) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    public static <T> Function<List<T>, Boolean> nonEmptyPredicate() {
        return new Function<List<T>, Boolean>() {
            public final Boolean apply(List<T> list) {
                return !list.isEmpty();
            }
        };
    }

    /**
     * Arrays.asList gives a fixed-size list, so add or remove on the result throws.
     */
    public static <A> Function<A, List<A>> wrapAsList() {
        return new Function<A, List<A>>() {
            @Override
            public List<A> apply(A a) {
                return Arrays.asList(a);
            }
        };
    }

    /**
     * Stops at the end of the shorter list. Extra elements of the longer list are skipped.
     */
    public static <A, B> void forEachPair(List<A> as, List<B> bs, BiFunction<A, B, Unit> fn) {
        Iterator<A> i1 = as.iterator();
        Iterator<B> i2 = bs.iterator();
        while (i1.hasNext() && i2.hasNext())
            fn.apply(i1.next(), i2.next());
    }

    /**
     * An empty list gives true. The check stops at the first failing element.
     */
    public static <A> Function<List<A>, Boolean> everyElement(final Function<A, Boolean> predicate) {
        return new Function<List<A>, Boolean>() {
            public Boolean apply(List<A> as) {
                for(A a : as) {
                    if (!predicate.apply(a)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    public static <A> boolean anyMatch(Function<A, Boolean> predicate, List<A> items) {
        for (A item : items) {
            boolean test = predicate.apply(item);
            if (test) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the item compared as greater-than all items in the list.  The comparator function should
     * produce a GT comapareResult when the first argument is greater than the second.
     */
    public static <A> Option2<A> maxBy(List<A> ts, BiFunction<A, A, CompareResult> cmp) {
        // An empty list gives none, so the iter.next() below always has an element.
        if (ts.isEmpty())
            return Option2.none();
        Iterator<A> iter = ts.iterator();
        A max = iter.next();
        while (iter.hasNext()) {
            A next = iter.next();
            // Only a strict GT replaces the current max, so on ties the earliest element wins. The
            // new element is the first argument.
            if (cmp.apply(next, max) == CompareResult.GT) {
                max = next;
            }
        }
        return Option2.some(max);
    }

    /**
     * The result order follows the source, with each element's list kept in order.
     */
    public static <A, B> List<B> flatMap(Function<A, List<B>> function, Collection<A> source) {
        List<B> results = new ArrayList<B>();
        for (A a : source) {
            List<B> interim = function.apply(a);
            results.addAll(interim);
        }
        return results;
    }

	public static <T> Option2<List<T>> tail(List<T> list) {
		if (list.isEmpty()) {
			return Option2.none();
		} else {
			// Copies, then drops the first element, so the input is unchanged. [a] gives some([]).
			List<T> tail = new ArrayList<T>(list);
			tail.remove(0);
			return Option2.some(tail);
		}
	}

    /**
     * Splits a list in two about a given element position (k).  All items with smaller indexes than
     * k will be collected in the left list in correct order, and all items with indexes >=k will be
     * placed in order in the right list.  If k < 0 then the left list will be empty otherwise if k is
     * greater than the size of the input list the right list will be empty. 
     */
    public static <A> Pair<List<A>, List<A>> splitAt(List<A> input, int k) {
        List<A> left = new ArrayList<A>();
        List<A> right = new ArrayList<A>();
        int i = 0;
        for(Iterator<A> iter = input.iterator(); iter.hasNext(); i++) {
            // With [a,b,c] and k=1 the result is ([a],[b,c]). k<=0 puts everything right, and
            // k>=size puts everything left.
            List<A> acc = i < k ? left : right;
            acc.add(iter.next());
        }
        return Pair.of(left, right);
    }

    /**
     * Threads state through the elements in order and passes each element's position. Starting
     * from 0, summing [2,3] gives state 2 and then 5, and the final pair's state is returned.
     */
    public static <A, B, State> Pair<List<B>, State> mapWithState(List<A> input, TriFunction<A, Integer, State, Pair<B, State>> partialFold, State initial) {
        List<B> resultList = new ArrayList<B>(input.size());

        int i = 0;
        State acc = initial;
        for (A a : input) {
            // Each call sees the state left by the previous element. The first sees initial.
            Pair<B, State> pair = partialFold.apply(a, i, acc);
            resultList.add(pair.first);
            acc = pair.second;
            i++;
        }

        return Pair.of(resultList, acc);
    }

    public static <A, B, A_, B_> List<Pair<A_, B_>> mapPairs(List<Pair<A, B>> input, Function<A, A_> f1, Function<B, B_> f2) {
        final List<Pair<A_, B_>> results = new ArrayList<Pair<A_, B_>>(input.size());
        for (Pair<A, B> pair : input) {
            final A_ mappedFirst = f1.apply(pair.first);
            final B_ mappedSecond = f2.apply(pair.second);
            results.add(Pair.of(mappedFirst, mappedSecond));
        }
        return results;
    }

    public static <A, B, B_> List<Pair<A, B_>> mapSecond(List<Pair<A, B>> input, Function<B, B_> second) {
        // Leaves the first of each pair unchanged.
        return mapPairs(input, Functions.<A>identity(), second);
    }

    /**
     * Applies the function to each element in turn, accumulating the logs, until one
     * produces a value.
     */
    public static <A, B> LoggedOptional<B> flatMapAccumulated(
            Function<A, LoggedOptional<B>> f,
            List<A> list)
    {
        // Logs of every element tried are kept in order, including the one that yields a value.
        // Elements after it are not passed to f.
        List<String> acc = new ArrayList<String>();
        for (A a : list) {
            LoggedOptional<B> l = f.apply(a);
            acc.addAll(l.getLog());
            if (l.isPresent()) {
                return LoggedOptional.withLog(l.getValue(), acc);
            }
        }
        return LoggedOptional.logOnly(acc);
    }

}

package com.lorvoria.fn;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides utilities for concatenating values with a separator.
 */
public final class Joiner {

    /**
     * Joins with no separator, so ["a", "b"] becomes "ab".
     */
    public static String join(List<String> items) {
        return join("", items);
    }
    
    public static final Function<List<String>, String> joinFunction = new Function<List<String>, String>() {
        public final String apply(List<String> list) {
            return join(list);
        }
    };

    /**
     * Empty inner lists still get separators around them. For example, [[1,2],[],[3]] becomes
     * [1,2,s,s,3].
     */
    public static <A> List<A> intersperseLists(Function<Unit, A> sepFactory, List<List<A>> lists) {
        List<A> combined = new ArrayList<A>();
        for (Iterator<List<A>> iter = lists.iterator(); iter.hasNext();) {
            // Add the elements of the current list
            combined.addAll(iter.next());
            // Add separator as long as there are more elements
            if (iter.hasNext()) {
                // The factory runs once per gap, so each separator can be a fresh instance.
                combined.add(sepFactory.apply(Unit.INSTANCE));
            }
        }
        return combined;
    }

    /**
     * [a,b,c] becomes [a,s,b,s,c]. Empty or single-element sources get no separator.
     */
    public static <A> List<A> intersperse(Function<Unit, A> sepFactory, Iterable<A> source) {
        List<A> combined = new ArrayList<A>();
        for (Iterator<A> iter = source.iterator(); iter.hasNext();) {
            // Add the current element
            combined.add(iter.next());
            // Add separator if we're not done
            if (iter.hasNext()) {
                combined.add(sepFactory.apply(Unit.INSTANCE));
            }
        }
        return combined;
    }
    
    /**
     * join(",", [1,2,3]) gives "1,2,3", with no trailing separator. Items are appended via
     * StringBuilder, so a null item becomes "null".
     */
    public static <T> String join(String sep, Iterable<T> items) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<T> iter = items.iterator(); iter.hasNext();) {
            T a = iter.next();
            sb.append(a);
            if (iter.hasNext())
                sb.append(sep);
        }
        return sb.toString();
    }
}

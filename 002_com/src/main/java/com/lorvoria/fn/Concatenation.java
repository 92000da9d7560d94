/*
 * Joins lists end to end into a new ArrayList; the two-, three- and four-argument forms gather
 * their arguments into one list and hand it to the list-of-lists form.
 */
package com.lorvoria.fn;

import com.lorvoria.functional.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains concatenation operations.
 */
public final class Concatenation {

    public static <A> List<A> concat(List<A> list1, List<A> list2) {
        return concat(Lists.listOf(list1, list2));
    }

    public static <A> List<A> concat(List<A> list1, List<A> list2, List<A> list3) {
        return concat(Lists.listOf(list1, list2, list3));
    }

    public static <A> List<A> concat(List<A> list1, List<A> list2, List<A> list3, List<A> list4) {
        return concat(Lists.listOf(list1, list2, list3, list4));
    }

    /**
     * The result follows the order of the outer list, then each inner list's own order; an empty
     * outer list gives an empty list.
     */
    public static <A> List<A> concat(List<List<A>> lists) {
        List<A> concatenation = new ArrayList<A>();
        for (List<A> list : lists) {
            concatenation.addAll(list);
        }
        return concatenation;
    }
}

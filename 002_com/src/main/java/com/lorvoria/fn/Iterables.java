package com.lorvoria.fn;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

public final class Iterables {

    /**
     * Lazy mapping: the function runs on each next(), and again on every new iteration.
     */
    public static <A, B> Iterable<B> map(Function<A, B> function, Iterable<A> source) {
        return new MappedIterable<A, B>(source, function);
    }

    /**
     * Returns the first match only. A null Boolean from the predicate throws on unboxing.
     */
    public static <T> Option2<T> find(Function<T, Boolean> predicate, Iterable<T> items) {
        for (T item : items) {
            // Return on the first item that satisfies the predicate
            if (predicate.apply(item))
                return Option2.some(item);
        }
        return Option2.none();
    }

    /**
     * Returns the Some value of the first option that has one.
     *
     * @param function Function to run across the iterable
     * @param iterable Iterable source of values to run the function against
     * @param <A> Input type of function
     * @param <B> Output type of function
     * @return First some option or none if no members of iterable produce some when function is run
     */
    public static <A, B> Option2<B> firstPresent(Function<A, Option2<B>> function, Iterable<A> iterable) {
        for (A item : iterable) {
            Option2<B> result = function.apply(item);
            if (result.isSome())
                return result;
        }
        return Option2.none();
    }
}

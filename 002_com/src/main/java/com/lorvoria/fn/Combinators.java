package com.lorvoria.fn;

import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

/**
 * Contains operations which allow functions to be combined into new functions.
 */
public final class Combinators {
    /**
     * Constructs a sequencial function combination.  This function works by trying each function in sequence and
     * returning valued results from members until one is found to have a value.  If no members of the combination
     * have a value then a none value is returned.
     * 
     * @param fns Sequence of functions to combine
     * @param <A> Input type for all of the constituent functions
     * @param <B> Output type for all of the constituent functions
     * @return A new function which returns none if and only if all fns return none for a given input
     */
    public static <A,B> Function<A, Option2<B>> firstOf(final Function<A, Option2<B>> ... fns) {
        // Functions run in order and stop at the first some, so later ones are never called for
        // that input. With no functions the result is always none.
        return new Function<A, Option2<B>>() {
            public final Option2<B> apply(A input) {
                for (Function<A, Option2<B>> fn : fns) {
                    Option2<B> intermediate = fn.apply(input);
                    if (intermediate.isSome()) {
                        return intermediate;
                    }
                }
                return Option2.none();
            }
        };
    }

    /**
     * Unlike firstOf, the logs of every function tried are kept, including the one that succeeds.
     */
    public static <A, B> Function<A, LoggedOptional<B>> accumulate(Function<A, LoggedOptional<B>> ... functions) {
        return new Accumulator<A, B>(functions);
    }
}

/*
 * Wraps an array of functions as one function that applies each in order to the same input and
 * stops at the first result holding a value.
 */
package com.lorvoria.fn;

import com.lorvoria.either.LoggedOptional;
import com.lorvoria.functional.function.Function;

import java.util.ArrayList;
import java.util.List;

final class Accumulator<A,B> implements Function<A, LoggedOptional<B>> {
    private Function<A,LoggedOptional<B>>[] functions;

    Accumulator(Function<A, LoggedOptional<B>>[] functions) {
        this.functions = functions;
    }

    public final LoggedOptional<B> apply(A input) {
        List<String> log = new ArrayList<String>(functions.length);
        for (Function<A, LoggedOptional<B>> function : functions) {
            LoggedOptional<B> partial = function.apply(input);
            // The log is merged before the presence check, so the lines logged by the function
            // that returns the value are kept too.
            log.addAll(partial.getLog());
            if (partial.isPresent())
                return LoggedOptional.withLog(partial.getValue(), log);
        }
        return LoggedOptional.logOnly(log);
    }
}

package com.lorvoria.functional.compose;

import com.lorvoria.functional.function.Function;

/**
 * Function composition.
 */
public final class FunctionFactory {
    private FunctionFactory() {
    }

    /**
     * g first, then f: compose(f, g).apply(x) is f.apply(g.apply(x)).
     */
    public static <A, B, C> Function<A, C> compose(final Function<? super B, ? extends C> f, final Function<A, ? extends B> g) {
        return new Function<A, C>() {
            public C apply(final A a) {
                return f.apply(g.apply(a));
            }
        };
    }

    /**
     * h first, then g, then f.
     */
    public static <A, B, C, D> Function<A, D> compose(final Function<? super C, ? extends D> f, final Function<? super B, ? extends C> g, final Function<A, ? extends B> h) {
        return compose(f, compose(g, h));
    }
}

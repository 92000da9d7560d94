/*
 * Wraps a non-negative int as a sequence index; the only way to create one is of, which returns
 * none for negative numbers, and equality and hashing use the int alone.
 */
package com.lorvoria.index;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

/**
 * This class helps to ensure some type safety around sequence indexing.
 */
public final class Index {
    private final int value;
    private Index(int value) {
        this.value = value;
    }
    public final int getValue() {
        return value;
    }
    public final boolean equals(Object o) {
        if (!(o instanceof Index))
            return false;
        Index other = (Index) o;
        if (value == other.value)
            return true;
        return false;
    }

    public final int hashCode() {
        return value;
    }

    /**
     * Zero is accepted: of(0) is some, while of(-1) is none.
     */
    public static Option2<Index> of(int i) {
        if (i >= 0)
            return Option2.some(new Index(i));
        return Option2.none();
    }

    /**
     * Function form of getValue, which returns the int boxed.
     */
    public static final Function<Index,Integer> TO_VALUE = new Function<Index, Integer>() {
        public final Integer apply(Index index) {
            return index.getValue();
        }
    };
}

/*
 * Holds three values as one immutable value; the final fields are set once through of, and any of
 * them may be null. equals, hashCode and toString all work field by field, in the order first,
 * second, third.
 */
package com.lorvoria.either;

/**
 * Three values held together.
 */
public final class Triple<A, B, C> {

    public final A first;
    public final B second;
    public final C third;

    private Triple(final A first, final B second, final C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> Triple<A, B, C> of(final A first, final B second, final C third) {
        return new Triple<A, B, C>(first, second, third);
    }

    @Override
    public boolean equals(final Object obj) {
        if(!(obj instanceof Triple)) {
            return false;
        }
        final Triple<?, ?, ?> that = (Triple<?, ?, ?>)obj;
        return equal(first, that.first) && equal(second, that.second) && equal(third, that.third);
    }

    private static boolean equal(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Example: values 1, 2 and 3, whose Integer hashes are themselves, give (1 * 31 + 2) * 31
        // + 3 = 1026; a null field counts as 0.
        return ((first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode())) * 31 + (third == null ? 0 : third.hashCode());
    }

    @Override
    public String toString() {
        return "(" + first + ',' + second + ',' + third + ')';
    }
}

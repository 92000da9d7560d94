/*
 * An immutable pair with value equality: two pairs are equal when both positions match, with null
 * matching null.
 */
package com.lorvoria.collections.immutable;

/**
 * Two values that never change, read as the fields a and b or through first()/second() and
 * a()/b().
 */
public final class Pair<A, B> {
    public final A a;
    public final B b;
    private final A first;
    private final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
        // Both pairs of fields point to the same values, so first() and a() always agree, as do
        // second() and b().
        this.a = first;
        this.b = second;
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<A, B>(first, second);
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }

    public A a() {
        return first;
    }

    public B b() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        // Only the raw class is checked, so type arguments play no part in equality.
        return (first == null ? p.first == null : first.equals(p.first))
                && (second == null ? p.second == null : second.equals(p.second));
    }

    @Override
    public int hashCode() {
        // For example, ("x", null) hashes to 31 * 120 + 0 = 3720, since "x".hashCode() is 120.
        return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}

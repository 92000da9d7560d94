/*
 * Holds exactly one of two values, a left A or a right B, as an anonymous subclass created by left
 * or right. Callers branch with fold or isLeft, or read the side they want through the Option2
 * from leftOption or rightOption. getLeft and getRight return null for the absent side. Equality
 * is built on those Option2 values, and leftFunction and rightFunction wrap the two factories as
 * Functions.
 */
package com.lorvoria.either;

import com.lorvoria.functional.function.Function;

public abstract class Either<A, B> {

    public static <A, B> Function<A, Either<A, B>> leftFunction() {
        return new Function<A, Either<A, B>>() {
            public Either<A, B> apply(A value) {
                return left(value);
            }
        };
    }

    public static <A, B> Function<B, Either<A, B>> rightFunction() {
        return new Function<B, Either<A, B>>() {
            public Either<A, B> apply(B value) {
                return right(value);
            }
        };
    }

    public abstract Option2<A> leftOption();

    public abstract Option2<B> rightOption();

    public abstract boolean isLeft();

    public static <A, B> Either<A, B> left(final A a) {
        return new Either<A, B>() {

            public final Option2<A> leftOption() {
                return Option2.some(a);
            }

            public final Option2<B> rightOption() {
                return Option2.none();
            }

            public final boolean isLeft() {
                return true;
            }

            // Only onLeft is called; onRight is never used.
            public final <T> T fold(final Function<? super A, T> onLeft, final Function<? super B, T> onRight) {
                return onLeft.apply(a);
            }

            public final A getLeft() {
                return a;
            }

            public final B getRight() {
                // A left has no B, so this is null; right(null).getRight() is null too, so only
                // isLeft tells the two apart.
                return null;
            }

            public final String toString() {
                return "Either.left(" + a.toString() + ')';
            }
        };
    }

    public static <A, B> Either<A, B> right(final B b) {
        return new Either<A, B>() {
            public final Option2<A> leftOption() {
                return Option2.none();
            }

            public final Option2<B> rightOption() {
                return Option2.some(b);
            }

            public final boolean isLeft() {
                return false;
            }

            public final <T> T fold(final Function<? super A, T> onLeft, final Function<? super B, T> onRight) {
                return onRight.apply(b);
            }

            public final A getLeft() {
                return null;
            }

            public final B getRight() {
                return b;
            }

            public final String toString() {
                return "Either.right(" + b.toString() + ')';
            }
        };
    }

    public abstract <T> T fold(Function<? super A, T> onLeft, Function<? super B, T> onRight);

    public abstract A getLeft();

    public abstract B getRight();

    @Override
    public int hashCode() {
        // Every instance hashes to 42, which stays consistent with equals whatever the contents.
        return 42;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Either && equalsEither((Either<A, B>) obj);
    }

    /**
     * Only the side this instance holds is compared: left(1) against right(1) compares some(1)
     * with none and gives false, while left(1) against left(1) gives true through Option2.equals.
     */
    public final boolean equalsEither(final Either<A, B> other) {
        return (this.isLeft() && this.leftOption().equals(other.leftOption())) ||
                (!this.isLeft() && this.rightOption().equals(other.rightOption()));
    }


}

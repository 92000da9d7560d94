/*
 * Represents an image's requested width as exactly one of three cases: automatic, a fixed pixel
 * value, or a preset value held in the percent case. Callers either fold over all three with
 * match, or ask a matcher for the one case they need and get an empty Option2 for the other two.
 */
package com.lorvoria.editlive.java2.editor.imagesize;

import com.lorvoria.functional.Adapters;
import com.lorvoria.functional.Functions;
import com.lorvoria.either.Either3;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;

public final class ImageSizeSpec {

    /**
     * Left is auto, middle is fixed and right is percent; the private constructor leaves the three
     * factory methods as the only way to pick a side.
     */
    private final Either3<Unit, Integer, Integer> value;

    private ImageSizeSpec(Either3<Unit, Integer, Integer> value) {
        this.value = value;
    }

    public static int resolveWidth(final ImageSizeSpec spec) {
        // Auto carries no number, so it resolves to -1, while fixed(500) and percent(480) resolve
        // to 500 and 480 alike because both use identity.
        return spec.match(Adapters.supplierOf(-1), Functions.<Integer>identity(), Functions.<Integer>identity());
    }

    public static ImageSizeSpec auto() {
        return new ImageSizeSpec(Either3.<Unit, Integer, Integer>left(Unit.INSTANCE));
    }

    public static ImageSizeSpec fixed(int value) {
        return new ImageSizeSpec(Either3.<Unit, Integer, Integer>middle(value));
    }

    public static ImageSizeSpec percent(int value) {
        return new ImageSizeSpec(Either3.<Unit, Integer, Integer>right(value));
    }

    public final Option2<Unit> autoMatcher() {
        // Some only for auto. The three matchers are mutually exclusive, so at most one is
        // non-empty for a given spec.
        return this.match(Option2.<Unit>someFunction(), Option2.<Integer, Unit>constantNoneFunction(), Option2.<Integer, Unit>constantNoneFunction());
    }

    public final Option2<Integer> fixedMatcher() {
        return this.match(Option2.<Unit, Integer>constantNoneFunction(), Option2.<Integer>someFunction(), Option2.<Integer, Integer>constantNoneFunction());
    }

    public final Option2<Integer> percentMatcher() {
         return this.match(Option2.<Unit, Integer>constantNoneFunction(), Option2.<Integer, Integer>constantNoneFunction(), Option2.<Integer>someFunction());
    }

    public final <T> T match(Function<Unit, T> matchAuto, Function<Integer, T> matchFixed, Function<Integer, T> matchPercent) {
        return value.fold(matchAuto, matchFixed, matchPercent);
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof ImageSizeSpec) {
            ImageSizeSpec specToCheck = (ImageSizeSpec) o;
            if (value.equalTo(specToCheck.value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A constant keeps equal specs hashing alike, whatever equalTo compares.
        return 42;
    }
}

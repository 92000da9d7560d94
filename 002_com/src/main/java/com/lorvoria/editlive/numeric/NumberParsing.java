/*
 * Converts strings to int, long and float values, either with fixed fallbacks or as LoggedOptional
 * results that keep the parse exception or a range message. parseIntResult underlies the positive
 * and natural variants and INT_PARSER. chainIntParser composes INT_PARSER after a caller's
 * extractor and a toString step. The long, float and fixed-fallback parsers call the JDK parse
 * methods directly.
 */
package com.lorvoria.editlive.numeric;

import com.lorvoria.h.combinators.Functions;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.LoggedValue;
import com.lorvoria.either.Option2;
import com.lorvoria.text2.ToStringFunction;

/**
 * Number parsing utilities.
 */
public final class NumberParsing {
    /**
     * Non-positive results also fall back: with a default of 5, `12` gives 12, while `0`, `-3` and
     * `abc` all give 5.
     */
    public static int parseIntOrDefault(final String value, final int defaultVal) {
        final int intValue = tryParseInt(value, defaultVal);
        return intValue > 0 ? intValue : defaultVal;
    }

    private static int tryParseInt(final String str, final int defaultVal) {
        int val;

        try {
            // A null string also throws NumberFormatException here, so null gives the default.
            val = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            val = defaultVal;
        }

        return val;
    }

    public static LoggedOptional<Integer> parseIntResult(final String s) {
        try {
            // Null or empty input gives an empty result instead of a failure, keeping absent apart
            // from malformed.
            if (s == null || s.isEmpty()) return LoggedOptional.empty();
            return LoggedOptional.of(Integer.parseInt(s));
        } catch (final NumberFormatException e) {
            return LoggedOptional.failure(e);
        }
    }

    public static LoggedOptional<Integer> parsePositiveIntResult(final String s)
    {
        return parseIntResult(s)
            .filterLogged(new Function<Integer, LoggedValue<Boolean>>() {
                    @Override
                    public LoggedValue<Boolean> apply(final Integer value) {
                        // Zero and negatives are rejected with a message, for example `0 is not a
                        // positive integer.`
                        return value > 0 ? LoggedValue.of(true) : LoggedValue.ofMessage(false, s+" is not a positive integer.");
                    }
                });
    }

    public static LoggedOptional<Integer> parseNaturalIntResult(final String s)
    {
        return parseIntResult(s)
            .filterLogged(new Function<Integer, LoggedValue<Boolean>>() {
                    @Override
                    public LoggedValue<Boolean> apply(final Integer value) {
                        // Unlike the positive check, 0 is accepted here and only negatives are
                        // rejected.
                        return value >= 0 ? LoggedValue.of(true) : LoggedValue.ofMessage(false, s+" is not a natural number.");
                    }
                });
    }

    /**
     * Wraps parseIntResult as a Function so it can be passed to Option2.defaultingGetter below.
     */
    private static Function<String, LoggedOptional<Integer>> INT_PARSER = new Function<String, LoggedOptional<Integer>>() {
            @Override
            public LoggedOptional<Integer> apply(final String s) { return parseIntResult(s); }};

    /**
     * Takes an extractor of an optional value and returns a function that parses
     * that value to an integer, keeping any failure in the result.
     */
    public static <A, B> Function<A, LoggedOptional<Integer>> chainIntParser(final Function<A, Option2<B>> extractor) {
        final Function toStringFunction = Option2.lift(ToStringFunction.getFunction());
        // An absent extracted value becomes LoggedOptional.empty(), the same result parseIntResult
        // gives for null.
        final Function lmateInner = Functions.compose(Option2.defaultingGetter(INT_PARSER, LoggedOptional.<Integer>empty()), toStringFunction);
        return Functions.compose(lmateInner, extractor);
    }

    public static final Function<String, LoggedOptional<Long>> LONG_PARSER = new Function<String, LoggedOptional<Long>>() {
            @Override
            public LoggedOptional<Long> apply(final String s) { return parseLongResult(s); }};

    public static LoggedOptional<Long> parseLongResult(final String s) {
        try {
            // Unlike parseIntResult, null and empty strings are reported as failures, because
            // Long.parseLong throws NumberFormatException for both.
            return LoggedOptional.of(Long.parseLong(s));
        } catch (final NumberFormatException e) {
            return LoggedOptional.failure(e);
        }
    }

    public static LoggedOptional<Float> parseFloatResult(final String s) {
        try {
            // Float.parseFloat throws NullPointerException for null, which this catch does not
            // handle.
            return LoggedOptional.of(Float.parseFloat(s));
        } catch (final NumberFormatException e) {
            return LoggedOptional.failure(e);
        }
    }

    public static float parseFloatOrZero(final String s) {
        try {
            // Unparseable text gives 0.0f, while null still throws NullPointerException from
            // Float.parseFloat.
            return Float.parseFloat(s);
        } catch (final NumberFormatException e) {
            return 0.0f;
        }
    }


    public static int parseIntOrTwo(final String s) {
        try {
            // Null and unparseable text both give 2, since Integer.parseInt throws
            // NumberFormatException for each.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 2;
        }
    }
}

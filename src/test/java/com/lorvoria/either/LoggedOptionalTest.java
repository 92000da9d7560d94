/*
 * Pins down how LoggedOptional joins values and message logs. flatMap appends each step's log and
 * skips later steps once the value is missing, and withMessage logs only when empty. zipWith needs
 * both values, and Lists.flatMapAccumulated returns the first present result along with every log
 * up to it. Option2 equality, mapOr on none and Lists.splitAt are checked too. PARSE is the shared
 * step that logs whether a string read as an integer.
 */
package com.lorvoria.either;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.lorvoria.fn.Lists;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;

/**
 * The logged optional carries the messages of a chain of steps that may each fail; the editor's
 * loaders (thesaurus, dictionaries, URLs) report through it.
 */
public class LoggedOptionalTest {

    /**
     * Gives the integer with a parsed message, or an empty result whose only log is the failure,
     * so both branches can be exercised.
     */
    private static final Function<String, LoggedOptional<Integer>> PARSE = new Function<String, LoggedOptional<Integer>>() {
        public LoggedOptional<Integer> apply(final String s) {
            try {
                return LoggedOptional.ofMessage(Integer.valueOf(s), "parsed " + s);
            }
            catch(NumberFormatException e) {
                return LoggedOptional.emptyWithMessage("not a number: " + s);
            }
        }
    };

    @Test
    public void flatMapKeepsTheLogsInOrderAndStopsAtTheFirstEmptyStep() {
        // The start value's log comes first and the step's log follows: read, then parsed 12.
        final LoggedOptional<Integer> ok = LoggedOptional.ofMessage("12", "read").flatMap(PARSE);
        assertEquals(Option2.some(12), ok.getValue());
        assertEquals(Arrays.asList("read", "parsed 12"), ok.getLog());

        // The second step throws if called, so passing shows the chain stops at the empty result
        // of parsing x.
        final LoggedOptional<Integer> bad = LoggedOptional.ofMessage("x", "read").flatMap(PARSE).flatMap(new Function<Integer, LoggedOptional<Integer>>() {
            public LoggedOptional<Integer> apply(final Integer i) {
                throw new AssertionError("an empty step must end the chain");
            }
        });
        assertTrue(bad.getValue().isNone());
        assertEquals(Arrays.asList("read", "not a number: x"), bad.getLog());
    }

    @Test
    public void withMessageIsAddedOnlyWhenEmpty() {
        // A present value ignores withMessage and keeps an empty log.
        assertEquals(Collections.<String>emptyList(), LoggedOptional.of(1).withMessage("missing").getLog());
        assertEquals(Collections.singletonList("missing"), LoggedOptional.<Integer>empty().withMessage("missing").getLog());
    }

    @Test
    public void zipWithNeedsBothValuesAndDropsTheSecondLogWhenTheFirstIsEmpty() {
        final BiFunction<Integer, Integer, Integer> plus = new BiFunction<Integer, Integer, Integer>() {
            public Integer apply(final Integer a, final Integer b) {
                return a + b;
            }
        };
        final LoggedOptional<Integer> both = LoggedOptional.zipWith(PARSE.apply("2"), PARSE.apply("3"), plus);
        assertEquals(Option2.some(5), both.getValue());
        assertEquals(Arrays.asList("parsed 2", "parsed 3"), both.getLog());

        // With the first input empty the pair is not combined, and the second input's parsed 3
        // message is dropped.
        final LoggedOptional<Integer> firstEmpty = LoggedOptional.zipWith(PARSE.apply("a"), PARSE.apply("3"), plus);
        assertTrue(firstEmpty.getValue().isNone());
        assertEquals(Collections.singletonList("not a number: a"), firstEmpty.getLog());
    }

    @Test
    public void flatMapAccumulatedTriesInTurnAndKeepsEveryLogUpToTheFirstValue() {
        // a fails, 7 succeeds and 8 is never tried, so no message for 8 appears.
        final LoggedOptional<Integer> found = Lists.flatMapAccumulated(PARSE, Arrays.asList("a", "7", "8"));
        assertEquals(Option2.some(7), found.getValue());
        assertEquals(Arrays.asList("not a number: a", "parsed 7"), found.getLog());

        // With no success the result is empty but holds each element's failure in order.
        final LoggedOptional<Integer> none = Lists.flatMapAccumulated(PARSE, Arrays.asList("a", "b"));
        assertFalse(none.isPresent());
        assertEquals(Arrays.asList("not a number: a", "not a number: b"), none.getLog());
    }

    @Test
    public void optionEqualityAndFold() {
        assertEquals(Option2.some("a"), Option2.some("a"));
        assertFalse(Option2.some("a").equals(Option2.<String>none()));
        assertEquals(Option2.<String>none(), Option2.ofNullable((String) null));
        // mapOr returns the default for none without calling the function.
        assertEquals("none", Option2.<String>none().mapOr(new Function<String, String>() {
            public String apply(final String s) {
                return s + "!";
            }
        }, "none"));
        final List<Integer> items = Arrays.asList(1, 2, 3);
        // splitAt 1 puts the first item in the first list and the rest in the second.
        assertEquals(Pair.of(Arrays.asList(1), Arrays.asList(2, 3)), Lists.splitAt(items, 1));
    }
}

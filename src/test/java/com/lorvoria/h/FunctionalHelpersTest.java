/*
 * Checks the h helper types: FList order under append, concat and foldLeft, and Validation
 * combining values and error lists through zipWith, sequence and addErrorFrom. It also covers
 * equality of empty validations and the list helpers flatMapValidations, maxBy and splitAt. PLUS
 * is the shared integer adder used as the combining function.
 */
package com.lorvoria.h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.functional.function.BinaryFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.FList;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Validation;
import com.lorvoria.h.j.Lists;
import com.lorvoria.h.k.Ordering;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The h helpers: functional lists, validations that gather errors, and list folds.
 */
public class FunctionalHelpersTest {

    private static final BinaryFunction<Integer, Integer, Integer> PLUS = new BinaryFunction<Integer, Integer, Integer>() {
        public Integer apply(Integer a, Integer b) {
            return a + b;
        }
    };

    @Test
    public void functionalListsKeepOrderWhenAppendedAndConcatenated() {
        FList<Integer> xs = FList.of(1, 2).append(FList.of(3));
        assertEquals(Arrays.asList(1, 2, 3), xs.toList());
        // Concatenation skips the empty inner list and keeps the outer order, giving 1, 2, 3, 4.
        assertEquals(FList.of(1, 2, 3, 4), FList.concat(FList.of(FList.of(1), FList.<Integer>empty(), FList.of(2, 3, 4))));
        // Left fold from 0: ((0+1)+2)+3 = 6.
        assertEquals(Integer.valueOf(6), xs.foldLeft(PLUS, 0));
        assertTrue(FList.<Integer>empty().isEmpty());
    }

    @Test
    public void validationsKeepErrorsInOrderAndStopAtTheFirstMissingValue() {
        // The second argument makes a valid value that still carries that message as an error.
        Validation<Integer> a = Validation.of(2, "a");
        Validation<Integer> b = Validation.of(3, "b");
        Validation<Integer> sum = Validation.zipWith(a, b, PLUS);
        assertEquals(Maybe.just(5), sum.getValue());
        // The values add to 5, and both inputs' errors are kept, a before b.
        assertEquals(Arrays.asList("a", "b"), sum.getErrors());

        // A missing first value means the second is never read and its errors are dropped.
        Validation<Integer> missing = Validation.zipWith(Validation.<Integer>invalid("none"), b, PLUS);
        assertTrue(missing.isEmptyValue());
        assertEquals(Collections.singletonList("none"), missing.getErrors());

        // sequence gathers every element's errors before it gives up on a missing value.
        List<Validation<Integer>> vs = Arrays.asList(a, Validation.<Integer>invalid("x"), b);
        // Errors of all three elements are kept in list order, even though the middle one has no
        // value and so the whole result has none.
        Validation<List<Integer>> all = Validation.sequence(vs);
        assertTrue(all.isEmptyValue());
        assertEquals(Arrays.asList("a", "x", "b"), all.getErrors());

        // addErrorFrom builds an error text from the held value, here got 7.
        Validation<Integer> withFn = Validation.of(7).addErrorFrom(new Function<Integer, String>() {
            public String apply(Integer i) {
                return "got " + i;
            }
        });
        assertEquals(Collections.singletonList("got 7"), withFn.getErrors());
        // getOrDefault falls back to 9 because an empty validation holds no value.
        assertEquals(Integer.valueOf(9), Validation.<Integer>empty().getOrDefault(9));
    }

    @Test
    public void anEmptyValidationEqualsOnlyAnEmptyOneAndTheFirstValidResultWins() {
        assertFalse(Validation.<Integer>empty().equals(Validation.of(1)));
        // Equality here ignores errors: an invalid with error x equals a plain empty one.
        assertTrue(Validation.<Integer>invalid("x").equals(Validation.<Integer>empty()));

        // Each element is tried in turn until one is valid; the errors of the tries before it are kept.
        Validation<Integer> first = Lists.flatMapValidations(new Function<Integer, Validation<Integer>>() {
            public Validation<Integer> apply(Integer i) {
                return i < 2 ? Validation.<Integer>invalid("no " + i) : Validation.of(i * 10);
            }
        }, Arrays.asList(1, 2, 3));
        // 1 is invalid, 2 gives 20 and 3 is never needed, so only the error for 1 is kept.
        assertEquals(Maybe.just(20), first.getValue());
        assertEquals(Collections.singletonList("no 1"), first.getErrors());
    }

    @Test
    public void maxByKeepsTheFirstOfEqualElements() {
        List<String> words = Arrays.asList("bb", "aa", "ccc", "ddd");
        Maybe<String> longest = Lists.maxBy(words, new BinaryFunction<String, String, Ordering>() {
            public Ordering apply(String x, String y) {
                // Orders by length alone, so aa ties with bb, and ddd with ccc.
                return Ordering.compare(x.length(), y.length());
            }
        });
        // ccc and ddd tie at length 3, and the earlier one, ccc, is returned.
        assertEquals("ccc", longest.get());
        // An empty list gives nothing, and the null comparator is never called.
        assertFalse(Lists.maxBy(Collections.<String>emptyList(), null).isJust());
        assertEquals(Arrays.asList("a", "b"), Lists.splitAt(Arrays.asList("a", "b", "c"), 2).first);
    }
}

package com.lorvoria.either;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * A pair may hold a null component, as its hash code and text allow; equality answers for it too.
 */
public class PairTest {

    @Test
    public void pairsWithANullComponentCompareWithoutThrowing() {
        assertEquals(Pair.of("width", null), Pair.of("width", null));
        assertFalse(Pair.of("width", null).equals(Pair.of("width", "10")));
        assertFalse(Pair.of(null, "10").equals(Pair.of("width", "10")));
    }
}

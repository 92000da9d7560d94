/*
 * Predicate on a SizedString: yields Boolean true when the stored position lies outside its
 * index-to-index-plus-length span.
 */
package com.lorvoria.editlive.java2.editor.ah.spellcheck;

import com.lorvoria.collections.immutable.SizedString;
import com.lorvoria.functional.function.Function;

final class OutsideRangeFilter implements Function {

    private Integer position;

    OutsideRangeFilter(Integer pos) {
        position = pos;
    }

    @Override
    public final Object apply(Object in) {
        SizedString r = (SizedString) in;
        int a = r.getIndex();
        int b = a + r.getLength();
        // Both ends count as inside: index 5, length 3 gives 5..8, so 9 yields true and 8 false.
        return position.intValue() < a || position.intValue() > b;
    }
}

/*
 * Takes two Integers and returns IntSize.of(first, second); an argument that is not an Integer
 * fails with ClassCastException.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.geom.IntSize;

final class IntegerComparator implements BiFunction {
    @Override
    public final Object apply(final Object first, final Object second) {
        final Integer integer = (Integer) first;
        final Integer integer1 = (Integer) second;
        return IntSize.of(integer.intValue(), integer1.intValue());
    }
}

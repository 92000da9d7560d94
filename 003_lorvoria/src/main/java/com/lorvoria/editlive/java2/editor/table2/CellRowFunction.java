/*
 * Turns one column's percentage width into the html of a table cell carrying that width.
 */
package com.lorvoria.editlive.java2.editor.table2;

import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.Function;

final class CellRowFunction implements Function<Integer, String> {

    @Override
    public String apply(Integer width) {
        // Wrapping the width in Maybe.of gives every cell an explicit width attribute.
        return TableOperations.cellHtml(Maybe.of(width));
    }
}

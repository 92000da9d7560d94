/*
 * Turns one column width into the tag string for a single table cell that carries that width as a
 * percentage. TableUtils joins such strings, one per column, into the cells of a row.
 */
package com.lorvoria.editlive.java2.editor.al.table;

import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.editlive.java2.editor.htmlparse.TagWriter;
import com.lorvoria.functional.function.Function;

import java.util.Collections;
import java.util.List;

import javax.swing.text.html.HTML;

final class CellWidthFunction implements Function<Integer, String> {
    @Override
    public String apply(final Integer integer) {
        final Option2<Integer> ownWidth = Option2.some(integer);
        // Mapping over a present option and turning it into a list gives exactly one pair; for
        // example, 25 becomes width=25%.
        List<Pair<String, String>> value = ownWidth.flatMap(new Function<Integer, Pair<String, String>>() {
            public Pair<String, String> apply(Integer integer) {
                return Pair.of("width", integer + "%");
            }
        }).toList();
        return TagWriter.toTagString(HTML.Tag.TD, Collections.<Pair<String, String>>emptyList(), value);
    }
}

/*
 * A predicate that returns true for a list holding at least one item and false for an empty one.
 */
package com.lorvoria.editlive.java2.editor.menu2;

import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.functional.function.Function;

import java.util.List;

/**
 * Filters out empty lists.
 *
 */
final class NonEmptyFilter implements Function<List<CapsuleItem>, Boolean> {
    @Override
    public Boolean apply(final List<CapsuleItem> l) {
        return !l.isEmpty();
    }
}

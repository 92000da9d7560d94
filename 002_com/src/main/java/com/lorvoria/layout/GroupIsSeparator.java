/*
 * Predicate that holds only for groups whose kind is SEPARATOR.
 */
package com.lorvoria.layout;

import com.lorvoria.functional.function.Function;

final class GroupIsSeparator implements Function<Group, Boolean> {
    public Boolean apply(final Group g) {
        return g.kind == Group.Kind.SEPARATOR;
    }
}

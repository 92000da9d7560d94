/*
 * Pairs a list of items with a kind that marks the group as ordinary content or as a separator.
 */
package com.lorvoria.layout;

import java.util.List;

public final class Group<T> {
    public enum Kind {
        NORMAL,
        SEPARATOR
    }

    public final java.util.List<T> items;
    public final Kind kind;

    public static <T> Group<T> of(final java.util.List<T> items, final Kind kind) {
        return new Group<T>(items, kind);
    }

    private Group(final List<T> items, final Kind kind) {
        this.items = items;
        this.kind = kind;
    }

    /**
     * Example: a separator group holding [a] prints as <Group separator: [a]>.
     */
    public String toString() {
        return "<Group " + kind.toString().toLowerCase() + ": " + items + ">";
    }

    @Override
    public boolean equals(final Object o) {
        // Two groups are equal when their kinds match and their item lists are equal by
        // List.equals.
        return o instanceof Group && kind == ((Group) o).kind && items.equals(((Group)o).items);
    }
}

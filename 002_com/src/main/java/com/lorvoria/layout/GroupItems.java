/*
 * Function that returns a group's items list itself, not a copy.
 */
package com.lorvoria.layout;

import com.lorvoria.functional.function.Function;

import java.util.List;

final class GroupItems implements Function<Group, List> {
    public List apply(final Group i) {
        return i.items;
    }
}

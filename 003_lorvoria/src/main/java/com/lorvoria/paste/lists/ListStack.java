/*
 * Wraps a Stack of markers for nested list levels. peek returns ListMarker.NONE instead of
 * throwing when the stack is empty, while pop on an empty stack throws.
 */
package com.lorvoria.paste.lists;

import java.util.Stack;

public final class ListStack {

    private final Stack<ListMarker> markers;

    public ListStack(){
        markers = new Stack<ListMarker>();
    }


    public final void push(ListMarker listMarker) {
        markers.push(listMarker);
    }

    public final ListMarker pop() {
        return markers.pop();
    }

    public final ListMarker peek() {
        return markers.isEmpty()
                ? ListMarker.NONE
                : markers.peek();
    }

}

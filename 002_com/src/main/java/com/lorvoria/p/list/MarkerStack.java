/*
 * Tracks the markers of open list elements, innermost on top; peek gives ListMarker.NONE when
 * empty, but pop on an empty stack throws EmptyStackException.
 */
package com.lorvoria.p.list;

import java.util.Stack;

public final class MarkerStack
{

    private final Stack<ListMarker> markers = new Stack<ListMarker>();

    public final void push(ListMarker listMarker)
    {
        markers.push(listMarker);
    }

    public final ListMarker pop()
    {
        return markers.pop();
    }

    public final ListMarker peek()
    {
        if(markers.isEmpty())
            return ListMarker.NONE;
        else
            return markers.peek();
    }

}

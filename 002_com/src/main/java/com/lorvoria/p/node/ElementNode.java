package com.lorvoria.p.node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A run of nodes that belong together, in order.
 */
public final class ElementNode extends Node2 {

    public final List<Node2> children = new ArrayList<Node2>();

    @Override
    public Iterator<Node2> childIterator() {
        return children.iterator();
    }
}

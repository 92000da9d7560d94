package com.lorvoria.p.node;

import java.util.Collections;
import java.util.Iterator;

/**
 * A piece of pasted markup as the list converter splits it: plain text, a list paragraph, or a
 * group of list paragraphs.
 */
public abstract class Node2 {

    /**
     * The nodes this one holds; none for a leaf.
     */
    public Iterator<Node2> childIterator() {
        return Collections.<Node2>emptyList().iterator();
    }
}

/*
 * Walks an element tree depth-first in pre-order, returning each element before its children.
 */
package com.lorvoria.editlive.util.core;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.Element;

/**
 * Enumerates over the elements of a Document
 */
public class DocumentIterator implements Iterator {

    final List queue = new LinkedList(); 

    public DocumentIterator(Element rootElement) {
        queue.add(rootElement); 
    }

    public Object next() {
        // Children are inserted at indices 0..n-1, ahead of the remaining siblings, so a root R
        // with children A (holding A1) and B yields R, A, A1, B.
        Element el = (Element) queue.remove(0);   
        for(int i = 0; i < el.getElementCount(); i++) {
            queue.add(i, el.getElement(i));
        }
                    
        return el;
    }

    public boolean hasNext() {
        return !queue.isEmpty();
    }
    
    public void remove() {
        throw new UnsupportedOperationException("This iterator does not support removal");
    }

}

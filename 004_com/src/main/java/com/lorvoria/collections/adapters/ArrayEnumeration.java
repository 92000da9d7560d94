/*
 * Enumerates the elements of a given array in index order, using one cursor shared across calls.
 */
package com.lorvoria.collections.adapters;

import java.util.Enumeration;

public final class ArrayEnumeration<T> implements Enumeration<T> {

    private final T[] os;
    private int i;

    public ArrayEnumeration(T[] os) {
        this.os = os;
    }

    public boolean hasMoreElements() {
        return i != os.length;
    }
    
    public T nextElement() {
        // Reading past the end throws ArrayIndexOutOfBoundsException.
        return os[i++];
    }
}

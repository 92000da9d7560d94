/*
 * Lets code test, cast and iterate an object that is either a java.util.Collection or an
 * Iterable_. Each method checks for Collection first.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang;

import java.util.Collection;
import java.util.Iterator;

public class _Iterable {
    
    public static boolean executeInstanceOfInstruction(Object object) {
        return (object instanceof Collection) || (object instanceof Iterable_);
    }
    
    public static Object executeCheckCastInstruction(Object object) {
        // An object of neither type fails the Iterable_ cast with ClassCastException, and null
        // passes through unchanged.
        return (object instanceof Collection) ? (Collection) object : (Iterable_) object;
    }
    
    public static Iterator iterator(Object object) {
        // A null object ends in NullPointerException.
        return (object instanceof Collection) ? ((Collection) object).iterator() : ((Iterable_) object).iterator();
    }
}

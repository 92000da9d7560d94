/*
 * Treats both java.lang.Class and Type_ objects as types for instanceof tests and casts, checking
 * Class first.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang.reflect;

public class _Type {
    
    public static boolean executeInstanceOfInstruction(Object object) {
        return (object instanceof Class) || (object instanceof Type_);
    }
    
    public static Object executeCheckCastInstruction(Object object) {
        // An object of neither kind fails the Type_ cast with ClassCastException, and null is
        // returned unchanged.
        return (object instanceof Class) ? (Class) object : (Type_) object;
    }
}

package com.lorvoria.editlive.util.core.nodester;

/**
 * A wrapper giving access to an underlying object.
 *
 * @param <A> The type that can be unboxed.
 */
public interface Box<A> {

    /**
     * Unbox the underlying object.
     *
     * @return The unboxed underlying object.
     */
    public A unbox ();    
    
}

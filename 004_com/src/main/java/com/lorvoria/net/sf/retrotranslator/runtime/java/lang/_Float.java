/*
 * Boxes a float by constructing a new Float on each call, with no caching.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang;

public class _Float {
    
    public static Float valueOf(float f) {
        return new Float(f); 
    }
}

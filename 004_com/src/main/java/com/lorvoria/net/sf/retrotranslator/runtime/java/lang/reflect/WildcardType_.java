/*
 * Type_ subtype exposing lower and upper bounds as Object arrays.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang.reflect;

public interface WildcardType_ extends Type_ {
    
    public Object[] getLowerBounds();
    
    public Object[] getUpperBounds();
}

/*
 * Type_ subtype exposing a generic component type, returned as a plain Object.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang.reflect;

public interface GenericArrayType_ extends Type_ {
    
    public Object getGenericComponentType();
}

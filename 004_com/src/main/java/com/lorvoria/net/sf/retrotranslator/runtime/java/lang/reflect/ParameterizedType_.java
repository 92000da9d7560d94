/*
 * Type_ subtype reporting type arguments, owner type and raw type, all returned as Object values.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang.reflect;

public interface ParameterizedType_ extends Type_ {
    
    public Object[] getActualTypeArguments();
    
    public Object getOwnerType();
    
    public Object getRawType();
}

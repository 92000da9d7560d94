/*
 * Type_ subtype for a named type variable tied to a GenericDeclaration_, exposing its bounds and
 * its declaration as Object values.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang.reflect;

public interface TypeVariable_<D extends GenericDeclaration_> extends Type_ {
    
    public Object[] getBounds();
    
    public Object getGenericDeclaration();
    
    public String getName();
}

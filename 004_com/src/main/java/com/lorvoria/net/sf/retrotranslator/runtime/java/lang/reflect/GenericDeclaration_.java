/*
 * Contract for declarations that report their type parameters as a TypeVariable_ array.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang.reflect;

public interface GenericDeclaration_ {
    
    public TypeVariable_<?>[] getTypeParameters();
}

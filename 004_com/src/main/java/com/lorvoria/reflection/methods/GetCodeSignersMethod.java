package com.lorvoria.reflection.methods;

import java.util.jar.JarEntry;

/**
 * The signers of a jar entry (a CodeSigner array, or null).
 */
public interface GetCodeSignersMethod extends ReflectedMethod {

    Object invoke(JarEntry jarEntry);
}

/*
 * Empty marker interface extended by the array, parameterized, variable and wildcard type
 * interfaces.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang.reflect;

public interface Type_ {
}

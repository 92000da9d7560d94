/*
 * Empty marker interface extending java.lang.annotation.Annotation, with no members of its own.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang.annotation;

public interface Inherited_ extends java.lang.annotation.Annotation {
}

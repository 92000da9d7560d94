/*
 * Unchecked exception with no fields and only the implicit default constructor.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang.reflect;

public class MalformedParameterizedTypeException_ extends RuntimeException {
}

/*
 * Unchecked exception with no state of its own, extending IllegalStateException.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.util;

public class FormatterClosedException_ extends IllegalStateException {
}

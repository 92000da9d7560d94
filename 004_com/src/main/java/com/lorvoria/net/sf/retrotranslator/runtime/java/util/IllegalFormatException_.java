/*
 * Common unchecked base for the format exceptions; its protected constructor limits creation to
 * subclasses and this package.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.util;

public class IllegalFormatException_ extends IllegalArgumentException {
    protected IllegalFormatException_() {
    }
}

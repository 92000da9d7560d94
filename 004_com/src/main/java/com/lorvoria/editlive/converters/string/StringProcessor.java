/*
 * Declares a single-method contract that turns one string into another.
 */
package com.lorvoria.editlive.converters.string;

public interface StringProcessor {
    String process(String str);
}

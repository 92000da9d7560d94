/*
 * Declares one callback that writes an object through a java.util.Formatter.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.util;

public interface Formattable_ {
    public void formatTo(java.util.Formatter formatter, int flags, int width, int precision);
}

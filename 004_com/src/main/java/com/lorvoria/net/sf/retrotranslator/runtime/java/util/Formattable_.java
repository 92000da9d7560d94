package com.lorvoria.net.sf.retrotranslator.runtime.java.util;

public interface Formattable_ {
    public void formatTo(Formatter_ formatter, int flags, int width, int precision);
}

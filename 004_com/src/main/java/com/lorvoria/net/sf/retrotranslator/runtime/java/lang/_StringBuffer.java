package com.lorvoria.net.sf.retrotranslator.runtime.java.lang;

public class _StringBuffer {

    public static StringBuffer append(StringBuffer buffer, CharSequence s) {
        return buffer.append(s);
    }

}

package com.lorvoria.net.sf.retrotranslator.runtime.java.lang;

public class _Long {

    public static Long valueOf(long l) {
        return Long.valueOf(l);
    }

}

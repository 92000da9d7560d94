package com.lorvoria.net.sf.retrotranslator.runtime.java.lang;

public class _Class {

    public static <T> T cast(Class<T> klass, Object o) {
        return klass.cast(o);
    }

}

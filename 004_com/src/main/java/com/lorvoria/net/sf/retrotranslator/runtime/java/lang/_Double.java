package com.lorvoria.net.sf.retrotranslator.runtime.java.lang;

public class _Double {

    public static Double valueOf(double d) {
        return Double.valueOf(d);
    }

}

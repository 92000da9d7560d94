package com.lorvoria.net.sf.retrotranslator.runtime.java.lang;

public class _String {

    public static boolean contains(String string, CharSequence s) {
        return string.indexOf(s.toString()) >= 0;
    }

    public static boolean isEmpty(String string) {
        return string.length() == 0;
    }

}

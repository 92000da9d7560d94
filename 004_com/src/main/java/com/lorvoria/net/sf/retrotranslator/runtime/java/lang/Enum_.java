package com.lorvoria.net.sf.retrotranslator.runtime.java.lang;

public class Enum_ {

    public static <T extends Enum<T>> T valueOf(Class<T> enumType, String name) {
        return Enum.valueOf(enumType, name);
    }

}

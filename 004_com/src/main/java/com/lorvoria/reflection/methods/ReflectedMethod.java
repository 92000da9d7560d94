package com.lorvoria.reflection.methods;

/**
 * A JDK member reached by reflection because it may be absent from the running Java.
 */
public interface ReflectedMethod {

    /**
     * Whether the member was found, so invoke can reach it.
     */
    boolean isReady();
}

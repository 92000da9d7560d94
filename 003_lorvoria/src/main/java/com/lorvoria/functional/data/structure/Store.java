package com.lorvoria.functional.data.structure;

/**
 * Holds one value, which may be replaced.
 */
public final class Store<T> {
    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}

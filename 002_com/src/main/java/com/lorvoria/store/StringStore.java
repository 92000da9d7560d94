/*
 * Contract for a keyed store of strings with lookup, existence test, removal and text search.
 */
package com.lorvoria.store;

import com.lorvoria.either.Option2;

import java.util.List;

public interface StringStore {
    public List<String> find(String text);

    boolean exists(String key);

    void remove(String key);

    Option2<String> fetch(String key);
}

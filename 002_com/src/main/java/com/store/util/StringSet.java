package com.store.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set of strings that keeps the order in which they were first added.
 */
public final class StringSet {

    private final Set<String> strings = new LinkedHashSet<String>();

    public void add(final String string) {
        strings.add(string);
    }

    public Enumeration elements() {
        return Collections.enumeration(strings);
    }
}

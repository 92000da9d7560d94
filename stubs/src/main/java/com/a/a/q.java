/*
 * Stand-in for the name-mangled spelling engine's list of suggestions, written from its callers:
 * best first.
 */
package com.a.a;

import java.util.ArrayList;
import java.util.List;

public class q {

    final List<String> words = new ArrayList<String>();

    /** The number of suggestions. */
    public int a() {
        return words.size();
    }

    /** The suggestion at the given place. */
    public String a_6(final int index) {
        return words.get(index);
    }
}

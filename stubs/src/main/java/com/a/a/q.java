package com.a.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's list of suggestions, written from its callers: best first.
 */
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

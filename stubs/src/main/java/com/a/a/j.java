package com.a.a;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the engine's user lexicon, written from its callers: words are added one at a time.
 */
public class j extends g {

    private final Set<String> words = Collections.synchronizedSet(new TreeSet<String>());

    public void a(final String word) {
        words.add(word);
    }

    String lookup(final String word) {
        return words.contains(word) ? word : null;
    }

    Collection<String> words() {
        return words;
    }
}

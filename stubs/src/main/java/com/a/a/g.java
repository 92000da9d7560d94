package com.a.a;

import java.util.Collection;

/**
 * Stand-in for a lexicon of the name-mangled spelling engine, written from its callers: a set of
 * words, some with a replacement that a check offers in their place.
 */
public abstract class g {

    /**
     * The replacement of a word that the lexicon holds, the word itself when it has none, or null
     * when the word is not in the lexicon.
     */
    abstract String lookup(String word);

    abstract Collection<String> words();
}

/*
 * Stand-in for a lexicon of the name-mangled spelling engine, written from its callers.
 */
package com.a.a;

import com.wintertree.ssce.Lexicon;

/**
 * Hands on to a lexicon of the spelling engine stand-in (com.wintertree.ssce).
 */
public abstract class g {

    final Lexicon lexicon;

    g(final Lexicon lexicon) {
        this.lexicon = lexicon;
    }
}

/*
 * Stand-in for the name-mangled spelling engine's checking session, written from its callers.
 */
package com.a.a;

import com.wintertree.ssce.Lexicon;
import com.wintertree.ssce.SpellingSession;
import com.wintertree.ssce.SuggestionSet;

import java.util.Properties;

/**
 * Hands on to a session of the spelling engine stand-in (com.wintertree.ssce), whose check
 * results are the flags its callers test: 1 a replacement, 2 a misspelt word, 16 a word known only
 * with other capitals.
 */
public class l {

    /** How many suggestions a search gives at most. */
    private static final int MAX_SUGGESTIONS = 10;

    private final SpellingSession session = new SpellingSession();

    public l(final Properties options) {
    }

    public void a(final Lexicon[] lexicons) {
        session.setLexicons(lexicons);
    }

    /** How far a suggestion may lie from the word. */
    public int a_5() {
        return session.getMinSuggestDepth();
    }

    public int a() {
        return MAX_SUGGESTIONS;
    }

    public int a(final String word) {
        return a(word, new StringBuffer());
    }

    /** Checks the word; a replacement or the right capitals are appended to the buffer. */
    public int a(final String word, final StringBuffer replacement) {
        return session.check(word, replacement);
    }

    /** Fills results with at most max known words near the word, nearest first. */
    public void a(final String word, final int depth, final int max, final q results) {
        final SuggestionSet found = new SuggestionSet(max);
        session.suggest(word, depth, session.getComparator(), found);
        results.words.clear();
        for(int k = 0; k < found.size(); k++) {
            results.words.add(found.wordAt(k));
        }
    }
}

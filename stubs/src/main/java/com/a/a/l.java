package com.a.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Stand-in for the engine's checking session, written from its callers. It checks words against
 * its lexicons and suggests the words that lie fewest single-letter edits away.
 *
 * Check results are bit flags: 1 the word is in no lexicon, 2 a lexicon gives a replacement for
 * it, 16 the word is known only with other capitals.
 */
public class l {

    static final int MISSPELLED = 1;
    static final int REPLACEMENT = 2;
    static final int CASE_MISMATCH = 16;

    /** How many edits a suggestion may lie from the word. */
    private static final int SUGGESTION_DEPTH = 2;

    /** How many suggestions a search gives at most. */
    private static final int MAX_SUGGESTIONS = 10;

    private final Properties options;
    private g[] lexicons = new g[0];

    public l(final Properties options) {
        this.options = options;
    }

    public void a(final g[] lexicons) {
        this.lexicons = lexicons.clone();
    }

    public int a_5() {
        return SUGGESTION_DEPTH;
    }

    public int a() {
        return MAX_SUGGESTIONS;
    }

    public int a(final String word) {
        return a(word, new StringBuffer());
    }

    /**
     * Checks the word; a replacement, or for a misspelt word the best suggestion, is appended to
     * the buffer.
     */
    public int a(final String word, final StringBuffer replacement) {
        final String exact = lookup(word);
        if(exact != null) {
            if(exact.equals(word)) {
                return 0;
            }
            replacement.append(exact);
            return REPLACEMENT;
        }
        // A capital at the start of a sentence does not make a known word unknown.
        final String lower = word.toLowerCase(Locale.ENGLISH);
        if(!lower.equals(word) && lookup(lower) != null) {
            return 0;
        }
        for(final g lexicon : lexicons) {
            for(final String known : lexicon.words()) {
                if(known.equalsIgnoreCase(word)) {
                    replacement.append(known);
                    return CASE_MISMATCH;
                }
            }
        }
        final q suggestions = new q();
        a(word, SUGGESTION_DEPTH, 1, suggestions);
        if(suggestions.a() > 0) {
            replacement.append(suggestions.a_6(0));
        }
        return MISSPELLED;
    }

    /**
     * Fills results with known words at most depth edits from the word, nearest first and then in
     * alphabetical order.
     */
    public void a(final String word, final int depth, final int max, final q results) {
        final List<Object[]> found = new ArrayList<Object[]>();
        final String lower = word.toLowerCase(Locale.ENGLISH);
        for(final g lexicon : lexicons) {
            for(final String known : lexicon.words()) {
                final int distance = distance(lower, known.toLowerCase(Locale.ENGLISH));
                if(distance <= depth && !known.equals(word) && !contains(found, known)) {
                    found.add(new Object[] {known, Integer.valueOf(distance)});
                }
            }
        }
        Collections.sort(found, new Comparator<Object[]>() {
            public int compare(final Object[] x, final Object[] y) {
                final int byDistance = ((Integer)x[1]).compareTo((Integer)y[1]);
                return byDistance != 0 ? byDistance : ((String)x[0]).compareTo((String)y[0]);
            }
        });
        results.words.clear();
        for(int k = 0; k < found.size() && k < max; k++) {
            results.words.add((String)found.get(k)[0]);
        }
    }

    private String lookup(final String word) {
        for(final g lexicon : lexicons) {
            final String entry = lexicon.lookup(word);
            if(entry != null) {
                return entry;
            }
        }
        return null;
    }

    private static boolean contains(final List<Object[]> found, final String word) {
        for(final Object[] entry : found) {
            if(entry[0].equals(word)) {
                return true;
            }
        }
        return false;
    }

    /** The number of single-letter insertions, deletions and changes that turn a into b. */
    static int distance(final String a, final String b) {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for(int k = 0; k <= b.length(); k++) {
            previous[k] = k;
        }
        for(int x = 1; x <= a.length(); x++) {
            current[0] = x;
            for(int y = 1; y <= b.length(); y++) {
                final int change = previous[y - 1] + (a.charAt(x - 1) == b.charAt(y - 1) ? 0 : 1);
                current[y] = Math.min(change, Math.min(previous[y] + 1, current[y - 1] + 1));
            }
            final int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }
}

/*
 * Stand-in for the spelling engine (commercial, not served): a word list. Words are held by their
 * lower-case form; a line of the form "word<TAB>replacement" is an auto-change pair.
 */
package com.wintertree.ssce;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class Lexicon {

    /** lower-case word to the form the lexicon holds (a lower-case form wins over a capitalised one) */
    private final Map words = new HashMap();
    /** lower-case word to its auto-change replacement */
    private final Map changes = new HashMap();

    /**
     * Reads UTF-8 lines: blank lines and lines starting with '#' are skipped.
     */
    protected void read(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            int tab = line.indexOf('\t');
            if (tab > 0) {
                changes.put(lower(line.substring(0, tab).trim()), line.substring(tab + 1).trim());
            } else {
                put(line);
            }
        }
    }

    protected void put(String word) {
        String key = lower(word);
        String held = (String) words.get(key);
        if (held == null || !held.equals(key)) {
            words.put(key, word);
        }
    }

    /** The form held for word, matched ignoring case, or null. */
    String find(String word) {
        return (String) words.get(lower(word));
    }

    /** The auto-change replacement for word, or null. */
    String changeFor(String word) {
        return (String) changes.get(lower(word));
    }

    Collection allWords() {
        return words.values();
    }

    static String lower(String word) {
        return word.toLowerCase(Locale.ENGLISH);
    }
}
